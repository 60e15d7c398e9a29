package unnamed;

/**
 * Projectile. States: 0 off, 1 waiting, 2 falling, 4 thrown, 5 fell, 7 landed, 8 thrown out.
 */
public class Bullet {
    private byte[] tileMap;
    /**
     * 8 fraction bits.
     */
    private int posX, posY;   // Fixed point
    private int speedX;       // for bullets shot by the player
    private int speedY;
    private int state;        // Current state
    private int timer;        // Countdown timer
    private int frameCounter; // Counter for frame change
    private int level;               // Current level (sets the waiting time)
    private int areaWidth, areaHeight;
    private Bitmap sprite;    // Sprite sheet with 16x16 frames
    private boolean flip = false;      // Flag used for change of frame of sprite
    private boolean wasAirborne;
    private int[][] choices;          // Two possible start positions (fixed point x,y)
    private GameScreen2 stage;               // Link to main game class
    private LevelProgress progress;

   public Bullet(GameScreen2 stage, LevelProgress progress, Bitmap sprite) {
      this.state = 0;
      this.stage = stage;
      this.sprite = sprite;
      this.progress = progress;
      this.areaWidth = this.stage.getWidth();
      this.areaHeight = this.stage.getHeight();
   }

   // Release graphic resource
   public void release() {
      this.sprite = null;
   }

   // Set start positions and tile map
   public void reset(int[][] sourcePositions, byte[] tileMap, int level) {
      // Start positions (two)
      this.state = 0;
      this.level = level;
      this.choices = sourcePositions;
      this.tileMap = tileMap;
      frameCounter = 0;
   }

   public int getX() {
      // Arithmetic shift, so negative positions round toward minus infinity.
      return posX >> 8;   // Truncate the decimals
   }

   public int getY() {
      return posY >> 8;   // Truncate the decimals
   }

   // Check overlap with a rectangle
   public boolean overlaps(int xTarget, int yTarget, int widthTarget, int heightTarget) {
      if((this.getX() < xTarget + widthTarget) && (this.getY() < yTarget + heightTarget)
               && (this.getX() + 16 > xTarget) && (this.getY() + 16 > yTarget)) {
         return true;
      } else {
         return false;
      }
   }

   // Throw with the given speed from the given position
   public void spawn(int lx, int ly, int rx, int ry) {
      // Arguments are speeds first, then position, all fixed point.
      posX = rx;
      posY = ry;
      // The first two values specify horizontal and vertical speed
      speedX = lx;
      speedY = ly;
      this.setState(4);
   }

   // Ready shot to be hit
   public void activate() {
      this.setState(1);
   }

   public void deactivate() {
      this.setState(0);
   }

   public void clearTimer() {
      this.timer = 0;
   }

   public int getState() {
      return this.state;
   }

   // Set the waiting time depending on the level
    private void setTimerForLevel() {
        // Levels outside 1..4 leave the timer unchanged.
        switch(level) {
        case 1:
            timer = 150;
            break;
        case 2:
            timer = 125;
            break;
        case 3:
            timer = 100;
            break;
        case 4:
            timer = 75;
            break;
        }
    }

   // Update internal parameters
   public void setState(int newState) {
      this.state = newState;
      switch(this.state) {
      case 0:     // Disabled/Missed
         break;
      case 1:     // "Waiting" for hit
         int rand = ResourceUtil.random(2);  // Choose a side by random
         // Any result other than 0 picks the second start position.
         if(rand == 0) {
            posX = this.choices[0][0];
            posY = this.choices[0][1];
         } else {
            posX = this.choices[1][0];
            posY = this.choices[1][1];
         }
         this.setTimerForLevel();
         break;
      case 2:     // Falling
         // Falling starts from rest.
         this.speedY = 0;
         break;
      case 3:
         break;
      case 4:     // Shot and bounce
         // Sets to zero the flag indicating whether the ball is in the air (projectiles thrown by the player)
         wasAirborne = false;
         break;
      case 5:     // Fell to the bottom
         // 288 << 8 = 73728, pixel row 288.
         posY = (288 << 8);
         timer = 80;
         break;
      case 7:     // Landed after a throw
         // Snap to the top of the tile row
         int currentRow = ((this.getY() + 16) / 16);
         posY = ((((currentRow * 16) - 16) << 8));
         stage.resetCountdown();
         timer = 300;
         break;
      case 8:     // Thrown out of the area
         posY = (288 << 8);
         timer = 23;
         stage.resetCountdown();
         break;
      }
   }

   // Check if the tile below is ground
   private boolean isOnGround() {
      // Only inside the 384 x 320 area. Anything outside counts as not ground.
      if(posX > 0 && this.getX() + 16 < 384 && posY > 0 && this.getY() + 16 < 320) {
         int currentRow = ((this.getY() + 16) / 16);
         // Map is 6 columns of 64 pixels by 16-pixel rows. The column uses the sprite center, e.g.
         // x = 100 gives column 1.
         if(tileMap[(currentRow * 6) + ((this.getX() + 8) / 64)] == 5) {   // 5: ground tile
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   // Update and draw
   public void draw(Painter painter, int startX, int startY) {
      // Updates first, so a state change made here decides what is drawn below.
      switch(this.state) {
      case 1:     // Waiting for hit
         this.advanceFrame();
         --timer;
         // Limit time that will appear in the specified place (also considering the current level)
         if(timer <= 0) {
            this.setState(2);
            break;
         }
         break;
      case 2:     // Falling
         posY += speedY;
         if(this.getY() > 288) {
            this.setState(5);
            break;
         }
         // Gravity 128 per tick, half a pixel per tick squared.
         speedY += 128;
         break;
      case 4:     // Shot and bounce
         posX += speedX;
         posY += speedY;
         if(this.getY() > 288) {
            this.setState(8);
            break;
         }
         // Ground is tested only while descending. The ball must first leave the ground, so a
         // throw from the ground does not land at once.
         if(speedY > 0) {
            boolean onGround = this.isOnGround();
            if(!wasAirborne && !onGround) {     // If the ball is thrown from the ground and is falling
               wasAirborne = true;
            } else if(wasAirborne && onGround) {   // If the ball is falling and ran into an obstacle
               this.setState(7);
               break;
            }
         }
         speedY += 128;
         break;
      case 5:     // Fell to the bottom
      case 7:     // Landed after a throw
      case 8:     // Thrown out of the area
         this.advanceFrame();
         --timer;
         // End states return to off when their timer runs out.
         if(timer <= 0) {
            this.setState(0);
            break;
         }
      }
      // Draw quick shot
        if (this.overlaps(startX, startY, this.areaWidth, this.areaHeight)) {
            // Display ammunition tile in clipped area
            painter.setClip(this.getX() - startX, this.getY() - startY, 16, 16);
            switch (this.state) {
                case 1:     // Waiting for hit
                    // Flip false shows the second 16-pixel frame.
                    painter.drawImage(this.sprite, (this.getX() - startX - ((flip ? 0 : 1) * 16)), (this.getY() - startY));
                    break;
                case 2:     // Falling
                case 4:     // Shot and bounce
                    painter.drawImage(this.sprite, (this.getX() - startX), (this.getY() - startY));
                    break;
                case 5:     // Fell to the bottom
                case 7:     // Landed after a throw
                case 8:     // Thrown out of the area
                    painter.drawImage(this.sprite, (this.getX() - startX - ((flip ? 0 : 1) * 16)), (this.getY() - startY));
                    break;
            }
        }
    }

   // Toggle the animation frame every 8 ticks
   private void advanceFrame() {
      ++frameCounter;
      // Toggles every 8 calls. The reset keeps the counter small.
      if(frameCounter % 8 == 0) {
         flip = !flip;
         frameCounter = 0;
      }
   }
}
