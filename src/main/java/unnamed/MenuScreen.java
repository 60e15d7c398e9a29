package unnamed;

/**
 * Splash screen (saved index 0), then the menu (1).
 */
public class MenuScreen implements Surface {
   private boolean blocked;
   private int selected;
   private Bitmap logo;
   private Bitmap cursorImage;
   private Bitmap splash;
   private int scrollY;
   private int idleTicks;
   private Bitmap footerImage;
   private int logoX;
   private int logoY;
   private int logoWidth;
   private int optionX;
   private int blinkTick;
   public final BaseGame canvas;

   public MenuScreen(BaseGame canvas) {
      this.canvas = canvas;
   }

   public final void setPosition(int startX, int startY) {
      BaseGame.setCurrentOption(this.canvas, startX);
      BaseGame.setSelectedRow(this.canvas, startY);
      // The splash starts at startY and scrolls up. startX and startY later serve as the fill
      // width and height.
      this.scrollY = startY;
      this.blocked = false;
      try {
         Object[] imgs = ResourceUtil.loadObjects("/0.bin", BaseGame.getImageNames());
         this.logo = (Bitmap) imgs[0];
         this.logoWidth = this.logo.getWidth();
         // Centered, e.g. (176 - 120) / 2 = 28.
         this.logoX = (BaseGame.getCurrentOption(this.canvas) - this.logoWidth) / 2;
         this.logoY = (BaseGame.getSelectedRow(this.canvas) - this.logo.getHeight()) / 2;
         this.cursorImage = (Bitmap) imgs[1];
         this.splash = (Bitmap) imgs[2];
         this.footerImage = (Bitmap) imgs[3];
         imgs = null;
      } catch(Exception ex) {
         // A load failure leaves the images null and the logo layout unset.
         ;
      }
      this.layoutOptions();
      this.blinkTick = 0;
      String[] files = this.canvas.getFileNames();
      if(files != null) {
         // Cursors and finished flags use the same index as the labels.
         LevelProgress.setLabels(BaseGame.getContext(this.canvas), files);
         LevelProgress.setFinished(BaseGame.getContext(this.canvas), new boolean[files.length]);
         LevelProgress.setCursors(BaseGame.getContext(this.canvas), new int[files.length]);
      }
   }

   // Center the selected option under the logo
   private final void layoutOptions() {
      // Item widths come in pairs per option: even is the x offset in the cursor image, odd is the
      // width.
      int optionW = BaseGame.getItemWidths(this.canvas)[(this.selected << 1) + 1];
      optionX = this.logoX + (this.logoWidth - optionW) / 2;
   }

   public final void unloadImage() {
      this.logo = null;
      this.cursorImage = null;
      this.splash = null;
      this.footerImage = null;
      BaseGame.getContext(this.canvas).setPaused(false);
   }

   public final boolean isActive() {
      if(BaseGame.getSavedIndex(this.canvas) == 0) {  // Splash screen
         ++idleTicks;
         // The splash moves on by itself after 150 calls.
         if(idleTicks > 150) {
            BaseGame.setSavedIndex(this.canvas, 1);
         }
         return true;
      } else if(blocked) {
         // Blocked after a game option is chosen.
         return false;
      } else {
         return true;
      }
   }

   public final void draw(Painter painter) {
      int color = 0;
      switch(BaseGame.getSavedIndex(this.canvas)) {
      case 0:     // Splash screen
         color = 0xFFFFFF;
         painter.setColor(color);
         painter.fillRect(0, 0, BaseGame.getCurrentOption(this.canvas), BaseGame.getSelectedRow(this.canvas));
         if(splash != null) {
            int finalY = (BaseGame.getSelectedRow(this.canvas) - splash.getHeight()) / 2;
            if(scrollY > finalY) {
               // 2 pixels per frame. It can stop up to 1 pixel above finalY.
               scrollY -= 2;
            }
            painter.drawImage(splash, (BaseGame.getCurrentOption(this.canvas) - splash.getWidth()) / 2, scrollY);
         }
            break;
      case 1:     // Menu
            int lx = this.logoX;
            int ly = this.logoY;
            color = 0;
                    
         painter.setColor(color);
         painter.fillRect(0, 0, BaseGame.getCurrentOption(this.canvas), BaseGame.getSelectedRow(this.canvas));
         if(logo != null) {
            painter.drawImage(logo, lx, ly);
         }
         if(cursorImage != null) {
            ly = BaseGame.getMenuBarY(this.canvas);
            // color is reused as the bar height.
            color = BaseGame.getMenuBarHeight(this.canvas);
            ++blinkTick;
            // Arrows show only while the tick is negative. It cycles -10..10, so they are visible
            // 9 of every 21 ticks, and not at all for the first 11.
            if(blinkTick < 0) {
               // Arrows at both ends of the menu bar (blinking)
               painter.setClip(lx, ly + 1, BaseGame.getArrowWidth(this.canvas), color - 2);
               painter.drawImage(cursorImage, lx, ly + 1);
               painter.setClip(lx + logoWidth - BaseGame.getArrowWidth(this.canvas), ly + 1, BaseGame.getArrowWidth(this.canvas), color - 2);
               // Offset by twice the arrow width so the image's second arrow falls in the
               // right-hand clip.
               painter.drawImage(cursorImage, lx + logoWidth - (BaseGame.getArrowWidth(this.canvas) << 1), ly + 1);
            } else if(blinkTick > 10) {   // playback rate
               blinkTick = -10;
            }
            painter.setClip(optionX, ly + 1, BaseGame.getItemWidths(this.canvas)[(selected << 1) + 1], color - 2);
            // The option's label is cut from the cursor image at its even item width.
            painter.drawImage(cursorImage, optionX - BaseGame.getItemWidths(this.canvas)[(selected << 1)], ly + 1);
         }
                    
         // Clip restored to the full screen before the footer, which appears only after the first
         // full completion.
         painter.setClip(0, 0, BaseGame.getCurrentOption(this.canvas), BaseGame.getSelectedRow(this.canvas));
         if(LevelProgress.getLevelStars(BaseGame.getContext(this.canvas))[0] > 0)
            painter.drawImage(footerImage, BaseGame.getTokenX(this.canvas), BaseGame.getTokenY(this.canvas));
         
         break;
      }
   }

   public final void setFrame(int whichKey) {
      if(BaseGame.getSavedIndex(this.canvas) == 0) { // Splash screen
         switch(whichKey) {
         // -7 soft key. -5 and -6 leave the splash (fall through to return).
         case -7:
            BaseGame.refreshMenu(this.canvas);
            return;
         case -5:
         case -6:
            BaseGame.setSavedIndex(this.canvas, 1);
         default:
            return;
         }
      } else {
         switch(whichKey) {
         case -7:    // Soft key
            BaseGame.refreshMenu(this.canvas);
            return;
         case -5:
         case -6:
            // With N games: 0..N-1 games, N+1 and N+2 the two sound entries (only one visible),
            // N+4 refresh. The sound state is kept in the menu-open flag, which writeState saves.
            if(selected == (BaseGame.getGameCount(this.canvas) + 2 - 1)) { // Sound toggle
               selected = BaseGame.getGameCount(this.canvas) + 3 - 1;
               BaseGame.setMenuOpen(this.canvas, true);
               ResourceUtil.setSoundOn(true);
               break;
            } else if(selected == (BaseGame.getGameCount(this.canvas) + 3 - 1)) { // Sound toggle
               selected = BaseGame.getGameCount(this.canvas) + 2 - 1;
               BaseGame.setMenuOpen(this.canvas, false);
               ResourceUtil.setSoundOn(false);
               break;
            } else if(selected == (BaseGame.getGameCount(this.canvas) + 5 - 1)) {
               BaseGame.refreshMenu(this.canvas);
               return;
            }
            // Any other option blocks the menu and clears pending, so a new star can be counted.
            blocked = true;
            BaseGame.setPending(this.canvas, false);
            break;
         case -4:    // Right
            ++selected;
            // Wraps over N + 5 options.
            if(selected >= (BaseGame.getGameCount(this.canvas) + 5))
               selected = 0;
            // Visible toggle is N+2 while open and N+1 while closed. Both directions skip the
            // other one.
            if(BaseGame.isMenuOpen(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 2 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 3 - 1;
            else if(!BaseGame.isMenuOpen(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 3 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 4 - 1;
            layoutOptions();
            break;
         case -3:    // Left
            --selected;
            if(selected < 0)
               selected = (BaseGame.getGameCount(this.canvas) + 5 - 1);
            if(!BaseGame.isMenuOpen(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 3 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 2 - 1;
            else if(BaseGame.isMenuOpen(this.canvas) && selected == (BaseGame.getGameCount(this.canvas) + 2 - 1)) // skip the hidden toggle option
               selected = BaseGame.getGameCount(this.canvas) + 1 - 1;
            layoutOptions();
            break;
         default:      // digit keys advance the key sequences
            // Keys are compared as character codes, '0' = 48.
            if(LevelProgress.getLabels(BaseGame.getContext(this.canvas)) != null && whichKey >= '0' && whichKey <= '9') {
               for(int i = 0; i < LevelProgress.getLabels(BaseGame.getContext(this.canvas)).length; ++i) {
                  int index = LevelProgress.getCursors(BaseGame.getContext(this.canvas))[i];
                  String label = LevelProgress.getLabels(BaseGame.getContext(this.canvas))[i];  // label of the i-th sequence
                  // Each sequence advances independently. A mismatching key resets to 0 and does
                  // not count as the start of a new attempt.
                  if(label.charAt(index) == whichKey) {
                     ++LevelProgress.getCursors(BaseGame.getContext(this.canvas))[i];
                     // A complete sequence sets its flag and rearms the cursor. Flags are never
                     // cleared here.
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

   public final void setSpeed(int fps) {
   }

   public final Surface getNext() {
      return null;
   }

   @Override
   public void setActive(boolean active) {
   }

   public static void setSelected(MenuScreen menuScreen, int selected) {
      menuScreen.selected = selected;
   }

   public static int getSelected(MenuScreen menuScreen) {
      return menuScreen.selected;
   }
}
