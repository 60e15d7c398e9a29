/*
 * Shows a splash image scrolling up on white, then a menu on black with a logo, blinking arrows
 * and one option cut from the cursor image strip. show loads the images and attaches key-sequence
 * tracking arrays to the LevelProgress context. keyDown moves the selection, toggles sound, quits,
 * or sets blocked so that isActive returns false on the menu stage. draw and isActive both branch
 * on the menu stage kept in BaseGame.
 */
package unnamed;

/**
 * Splash screen (menu stage 0), then the menu (1).
 */
public class MenuScreen implements Surface {
   /**
    * Set when a non-sound, non-exit entry is chosen; from then on isActive returns false on the
    * menu stage.
    */
   private boolean blocked;
   private int selected;
   private Bitmap logo;
   private Bitmap cursorImage;
   private Bitmap splash;
   /**
    * Top of the splash image; it starts at the bottom edge and moves up 2 pixels per draw.
    */
   private int scrollY;
   private int idleTicks;
   private Bitmap footerImage;
   private int logoX;
   private int logoY;
   private int logoWidth;
   private int optionX;
   /**
    * Cycles from -10 up to 11; the arrows are drawn only while it is negative.
    */
   private int blinkTick;
   public final BaseGame canvas;

   public MenuScreen(BaseGame canvas) {
      this.canvas = canvas;
   }

   public final void show(int width, int height) {
      BaseGame.setScreenWidth(this.canvas, width);
      BaseGame.setScreenHeight(this.canvas, height);
      // The splash starts at the bottom edge and scrolls up.
      this.scrollY = height;
      this.blocked = false;
      try {
         // The array holds the logo, the cursor strip, the splash and the footer, in that order.
         // If loading fails, the catch leaves the remaining fields null, and draw checks logo,
         // cursorImage and splash before using them.
         Object[] imgs = ResourceUtil.loadObjects("/0.bin", BaseGame.getImageNames());
         this.logo = (Bitmap) imgs[0];
         this.logoWidth = this.logo.getWidth();
         // Centres the logo; for example a 240 wide screen and a 200 wide logo give logoX = 20.
         this.logoX = (BaseGame.getScreenWidth(this.canvas) - this.logoWidth) / 2;
         this.logoY = (BaseGame.getScreenHeight(this.canvas) - this.logo.getHeight()) / 2;
         this.cursorImage = (Bitmap) imgs[1];
         this.splash = (Bitmap) imgs[2];
         this.footerImage = (Bitmap) imgs[3];
         imgs = null;
      } catch(Exception ex) {
         ;
      }
      this.layoutOptions();
      this.blinkTick = 0;
      String[] sequences = this.canvas.getKeySequences();
      if(sequences != null) {
         // Cursors and finished flags use the same index as the sequences.
         LevelProgress.setSequences(BaseGame.getContext(this.canvas), sequences);
         LevelProgress.setFinished(BaseGame.getContext(this.canvas), new boolean[sequences.length]);
         LevelProgress.setCursors(BaseGame.getContext(this.canvas), new int[sequences.length]);
      }
   }

   // Center the selected option under the logo
   private final void layoutOptions() {
      // Item widths come in pairs per option: the even index is the option's offset inside the
      // cursor strip and the odd index is its width. With a logo 200 wide at x 20 and an option 60
      // wide, optionX = 20 + 70 = 90.
      int optionW = BaseGame.getItemWidths(this.canvas)[(this.selected << 1) + 1];
      optionX = this.logoX + (this.logoWidth - optionW) / 2;
   }

   public final void close() {
      this.logo = null;
      this.cursorImage = null;
      this.splash = null;
      this.footerImage = null;
      BaseGame.getContext(this.canvas).setPaused(false);
   }

   public final boolean isActive() {
      // Each isActive call on the splash counts a tick, so the 151st call switches to the menu.
      if(BaseGame.getMenuStage(this.canvas) == 0) {  // Splash screen
         ++idleTicks;
         if(idleTicks > 150) {
            BaseGame.setMenuStage(this.canvas, 1);
         }
         return true;
      } else if(blocked) {
         return false;
      } else {
         return true;
      }
   }

   public final void draw(Painter painter) {
      int color = 0;
      switch(BaseGame.getMenuStage(this.canvas)) {
      case 0:     // Splash screen
         color = 0xFFFFFF;
         painter.setColor(color);
         painter.fillRect(0, 0, BaseGame.getScreenWidth(this.canvas), BaseGame.getScreenHeight(this.canvas));
         if(splash != null) {
            // The image stops where it is vertically centred. For a 320 high screen and a 100 high
            // splash, finalY is 110, reached after 105 draws from 320.
            int finalY = (BaseGame.getScreenHeight(this.canvas) - splash.getHeight()) / 2;
            if(scrollY > finalY) {
               scrollY -= 2;
            }
            painter.drawImage(splash, (BaseGame.getScreenWidth(this.canvas) - splash.getWidth()) / 2, scrollY);
         }
            break;
      case 1:     // Menu
            int lx = this.logoX;
            int ly = this.logoY;
            color = 0;
                    
         painter.setColor(color);
         painter.fillRect(0, 0, BaseGame.getScreenWidth(this.canvas), BaseGame.getScreenHeight(this.canvas));
         if(logo != null) {
            painter.drawImage(logo, lx, ly);
         }
         if(cursorImage != null) {
            ly = BaseGame.getMenuBarY(this.canvas);
            // color is reused here as the menu bar height, which sets the clip height below.
            color = BaseGame.getMenuBarHeight(this.canvas);
            ++blinkTick;
            // Starting from 0, values 1..10 draw nothing, then 11 resets the counter to -10. After
            // that, -9..-1 draw the arrows, so they show for 9 of every 21 frames.
            if(blinkTick < 0) {
               // Arrows at both ends of the menu bar (blinking)
               painter.setClip(lx, ly + 1, BaseGame.getArrowWidth(this.canvas), color - 2);
               painter.drawImage(cursorImage, lx, ly + 1);
               painter.setClip(lx + logoWidth - BaseGame.getArrowWidth(this.canvas), ly + 1, BaseGame.getArrowWidth(this.canvas), color - 2);
               // The image is shifted left by two arrow widths, so the strip's second arrow-wide
               // segment falls inside the right-hand clip.
               painter.drawImage(cursorImage, lx + logoWidth - (BaseGame.getArrowWidth(this.canvas) << 1), ly + 1);
            } else if(blinkTick > 10) {   // playback rate
               blinkTick = -10;
            }
            painter.setClip(optionX, ly + 1, BaseGame.getItemWidths(this.canvas)[(selected << 1) + 1], color - 2);
            // Shifting the strip left by the option's offset places that option's segment inside
            // the clip at optionX.
            painter.drawImage(cursorImage, optionX - BaseGame.getItemWidths(this.canvas)[(selected << 1)], ly + 1);
         }
                    
         // The clip is reset to the full screen so the footer is not cut by the option clip.
         painter.setClip(0, 0, BaseGame.getScreenWidth(this.canvas), BaseGame.getScreenHeight(this.canvas));
         // The footer appears only once levelStars[0] is above 0, which addPoints sets when every
         // game's best score reaches 100 percent.
         if(LevelProgress.getLevelStars(BaseGame.getContext(this.canvas))[0] > 0)
            painter.drawImage(footerImage, BaseGame.getTokenX(this.canvas), BaseGame.getTokenY(this.canvas));
         
         break;
      }
   }

   public final void keyDown(int whichKey) {
      if(BaseGame.getMenuStage(this.canvas) == 0) { // Splash screen
         switch(whichKey) {
         case -7:
            BaseGame.quit(this.canvas);
            return;
         case -5:
         // Both keys fall through to default, which returns after the stage change.
         case -6:
            BaseGame.setMenuStage(this.canvas, 1);
         default:
            return;
         }
      } else {
         switch(whichKey) {
         case -7:    // Soft key
            BaseGame.quit(this.canvas);
            return;
         case -5:
         case -6:
            // With N games: 0..N-1 games, N+1 and N+2 the two sound entries (only one visible),
            // N+4 exit. The sound state is kept in the sound flag, which writeState saves.
            if(selected == (BaseGame.getGameCount(this.canvas) + 2 - 1)) { // Sound toggle
               // Choosing one sound entry moves the selection to the other and sets both sound
               // flags. With 4 games, entry 5 turns sound on and moves to 6, and entry 6 turns it
               // off and moves to 5.
               selected = BaseGame.getGameCount(this.canvas) + 3 - 1;
               BaseGame.setSoundOn(this.canvas, true);
               ResourceUtil.setSoundOn(true);
               break;
            } else if(selected == (BaseGame.getGameCount(this.canvas) + 3 - 1)) { // Sound toggle
               selected = BaseGame.getGameCount(this.canvas) + 2 - 1;
               BaseGame.setSoundOn(this.canvas, false);
               ResourceUtil.setSoundOn(false);
               break;
            } else if(selected == (BaseGame.getGameCount(this.canvas) + 5 - 1)) {
               BaseGame.quit(this.canvas);
               return;
            }
            // Every other entry, including the game indexes, ends up here.
            blocked = true;
            // addPoints adds a star only while pending is false, so clearing it here allows one
            // more star.
            BaseGame.setPending(this.canvas, false);
            break;
         case -4:    // Right
            ++selected;
            // Selection wraps from N+4 to 0. With 4 games and sound on, moving right from 4 lands
            // on 5, which is skipped to 6; with sound off, 6 is skipped to 7.
            if(selected >= (BaseGame.getGameCount(this.canvas) + 5))
               selected = 0;
            if(BaseGame.isSoundOn(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 2 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 3 - 1;
            else if(!BaseGame.isSoundOn(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 3 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 4 - 1;
            layoutOptions();
            break;
         case -3:    // Left
            --selected;
            // Selection wraps from 0 to N+4. With 4 games and sound off, moving left from 7
            // reaches 6, which is skipped to 5; with sound on, 5 is skipped to 4.
            if(selected < 0)
               selected = (BaseGame.getGameCount(this.canvas) + 5 - 1);
            if(!BaseGame.isSoundOn(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 3 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 2 - 1;
            else if(BaseGame.isSoundOn(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 2 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 1 - 1;
            layoutOptions();
            break;
         default:      // digit keys advance the key sequences
            // Keys are compared with the character codes '0' to '9'.
            if(LevelProgress.getSequences(BaseGame.getContext(this.canvas)) != null && whichKey >= '0' && whichKey <= '9') {
               for(int i = 0; i < LevelProgress.getSequences(BaseGame.getContext(this.canvas)).length; ++i) {
                  int index = LevelProgress.getCursors(BaseGame.getContext(this.canvas))[i];
                  String label = LevelProgress.getSequences(BaseGame.getContext(this.canvas))[i];  // label of the i-th sequence
                  // Each sequence has its own cursor, and a matching digit advances it. A mismatch
                  // resets the cursor to 0 without testing that digit against the first character.
                  // For "121", typing 1 2 2 1 leaves the cursor at 1.
                  if(label.charAt(index) == whichKey) {
                     ++LevelProgress.getCursors(BaseGame.getContext(this.canvas))[i];
                     // A full match rewinds the cursor so the sequence can be typed again, and
                     // sets its finished flag.
                     if(LevelProgress.getCursors(BaseGame.getContext(this.canvas))[i] == label.length()) { // the whole sequence was typed
                                    LevelProgress.getCursors(BaseGame.getContext(this.canvas))[i] = 0;
                                    LevelProgress.getFlags(BaseGame.getContext(this.canvas))[i] = true;
                     }
                  } else {    // wrong key, reset
                     LevelProgress.getCursors(BaseGame.getContext(this.canvas))[i] = 0;
                  }
               }
            }
            return;
         }
      }
   }

   public final void keyUp(int keyCode) {
   }

   /**
    * The menu names no follow-up surface; it signals the end of the menu only through isActive
    * returning false.
    */
   public final Surface getNext() {
      return null;
   }

   @Override
   public void setActive(boolean active) {
   }

   /**
    * The selection is set without calling layoutOptions, so optionX stays at the old option until
    * the next left or right move.
    */
   public static void setSelected(MenuScreen menuScreen, int selected) {
      menuScreen.selected = selected;
   }

   public static int getSelected(MenuScreen menuScreen) {
      return menuScreen.selected;
   }
}
