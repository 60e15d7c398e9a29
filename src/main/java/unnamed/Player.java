package unnamed;

/**
 * Adventurer state machine. 0 idle, 1 run, 2 aim, 3 shoot, 4 idle animation, 5 wait for
 * projectile.
 */
public class Player {
   /**
    * Indexed by pattern 0..6.
    */
   private static final byte[] xOffsets = {0, 0, 0, 0, 2, 5, 8};   // Pixels to shift the background right to match the characters
   /**
    * Eight entries so pattern + 1 stays in range. Segment width is frameStarts[p + 1] -
    * frameStarts[p], e.g. pattern 3: 79 - 63 = 16.
    */
   private static final short[] frameStarts = {0, 24, 45, 63, 79, 97, 118, 142};   // Interval start position in the background
   /**
    * 79 - 63 = 16 pixels.
    */
   public static final int frameWidth = Player.frameStarts[4] - Player.frameStarts[3];
   private GameScreen2 stage;
   private byte[] walkFrames = {1, 1, 2, 2, 3, 3};    // Sequence of frames during run
   private byte[] idleFrames = {7, 7, 8, 8, 7, 7, 8, 8, 7, 7, 8, 8, 7, 7, 8, 8};    // Sequence of frames of the idle animation
   private byte[] throwFrames = {5, 5, 5, 5, 6};     // Sequence of frames while shooting
   private int x, y;                          // Upper corner coordinates
   private Bitmap frames;                      // Sprite sheet with adventurer frames
   private Bitmap shadow;                      // Image strip drawn under the character
   private int state;                         // Current state
   private int charge;                // Strength of the throw
   private int timer;                         // Timer used to repeat the idle animation
   private int currentFrame;                  // Current frame
   private int frameIndex;                    // Frame index in the used sequence
   private int areaWidth, areaHeight;               // Visualization area sizes
   /**
    * -1 marks an empty slot.
    */
   private byte[] balls;                      // Indices of the balls held (three slots)
   private byte lastInput;
   private int tableRow;                  // Current shooting line
   private int pattern;                   // Segment of the shadow strip for the current aim
   /**
    * Speeds have 8 fraction bits per charge unit, each row about 256 long. Row 3 is straight up,
    * row 0 tilts left, row 6 right.
    */
   private int[][] table = {                // Aim rows: pattern, horizontal and vertical speed per charge unit
      // These lines indicate the direction and tilt of the throw. The distance traveled depends on the charge.
      {  6, -128, -221},
      {  5,  -88, -240},
      {  4,  -44, -252},
      {  3,    0, -256},
      {  2,   44, -252},
      {  1,   88, -240},
      {  0,  128, -221}
    };

   public Player(GameScreen2 stage, int startX, int startY) {
      this.stage = stage;
      this.areaWidth = this.stage.getWidth();
      this.areaHeight = this.stage.getHeight();
      // All three slots start empty.
      balls = new byte[3];
      for(int i = 0; i < balls.length; ++i)
         balls[i] = -1;
      this.setState(0);
      this.x = startX;
      this.y = startY;
      lastInput = -1;
   }

   // Load adventurer images
   public void loadImages() {
      Object[] imgs = ResourceUtil.loadObjects("/0.bin",new String[]{"16.png","18.png"});
      this.frames = (Bitmap) imgs[0];
      this.shadow = (Bitmap) imgs[1];
      imgs = null;
   }

   // Release images
   public void releaseImages() {
      this.frames = null;
      this.shadow = null;
   }

   // Get coordinates
   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   // Set coordinates and reset charge and aim
   public void setPosition(int startX, int startY) {
      this.charge = 0;
      // Row 3 is the straight-up aim.
      this.tableRow = 3;
      this.x = startX;
      this.y = startY;
   }

   // Check overlap with a rectangle
   public boolean overlaps(int xTarget, int yTarget, int widthTarget, int heightTarget) {
      // Hit box is 16 + 16 = 32 wide and 31 high. Strict comparisons mean touching edges do not
      // count.
      if((this.x < xTarget + widthTarget) && (this.y < yTarget + heightTarget)
               && (this.x + 16 + Player.frameWidth > xTarget) && (this.y + 31 > yTarget)) {
            return true;
         } else {
            return false;
         }
   }

   // Check overlap only in x axis
   public boolean overlapsX(int x2, int width) {
      if(this.x < x2 + width && this.x + 16 + Player.frameWidth > x2)
         return true;
      else
         return false;
   }

   // Hold a picked-up ball
   public void addBall(byte ball) {
      // Fills the first free slot. With all three slots used, the ball is dropped.
      for(int i = 0; i < balls.length; ++i)
         if(balls[i] == -1) {
            balls[i] = ball;
            return;
         }
   }

   // Check if aiming or shooting
   public boolean isAiming() {
      if(this.state == 3 || this.state == 2)
         return true;
      else
         return false;
   }

   // Count the balls held
   public int countBalls() {
      int used = 0;
      for(int i = 0; i < balls.length; ++i)
         if(balls[i] != -1)
            ++used;
      return used;
   }

   // Check if a slot is free
   public boolean hasFreeSlot() {
      for(int i = 0; i < balls.length; ++i)
         if(balls[i] == -1)
            return true;
      return false;
   }

   // Check if a ball is held
   public boolean hasBall() {
      for(int i = 0; i < balls.length; ++i)
         if(balls[i] != -1)
            return true;
      return false;
   }

   // Switch state
   public void setState(int newState) {
      // States 0, 1, 4 and 5 run their update at once, so one call can chain into a further state
      // change in the same tick. Aim keeps the previous row, idle resets it to 3.
      this.state = newState;
      switch(this.state) {
      case 0:     // Idle
         this.tableRow = 3;
         // Ticks before the idle animation starts.
         this.timer = 75;
         this.currentFrame = 0;
         this.pattern = this.table[this.tableRow][0];
         this.updateIdle();
         break;
      case 1:     // Run
         this.frameIndex = 0;
         this.currentFrame = this.walkFrames[this.frameIndex];
         this.updateWalking();
         break;
      case 2:     // Aim
         this.currentFrame = 4;
         this.pattern = this.table[this.tableRow][0];
         break;
      case 3:     // Shoot
         this.charge = 0;
         this.frameIndex = 0;
         this.currentFrame = this.throwFrames[this.frameIndex];
         break;
      case 4:     // Idle animation
         this.frameIndex = 0;
         this.currentFrame = this.idleFrames[this.frameIndex];
         this.updateIdleAnimation();
         break;
      case 5:     // Wait for projectile
         this.timer = 7;
         this.updateWait();
         break;
      }
   }

   // Call specific update method
   public void updateState() {
      switch(this.state) {
      case 0:     // Idle
         this.updateIdle();
         break;
      case 1:     // Run
         this.updateWalking();
         break;
      case 2:     // Aim
         this.updateAim();
         break;
      case 3:     // Shoot
         this.updateCharge();
         break;
      case 4:     // Idle animation
         this.updateIdleAnimation();
         break;
      case 5:     // Wait for projectile
         this.updateWait();
         break;
      }
   }

   // Run
   private void updateWalking() {
      // Key state 0 = none, 2 = right, 4 = left. Other values leave position and frame unchanged.
      switch(GameScreen2.getKeyState()) {
      case 0:     // If there are no more inputs, return to idle
         this.setState(0);
         break;
      case 2:     // Right
         this.x += 2;
         // Right limit is 368 - 16 = 352.
         if(x >= (368 - Player.frameWidth)) {
            x = 368 - Player.frameWidth;
         }

         // Update the animation
         ++frameIndex;
         if(frameIndex >= walkFrames.length)
            frameIndex = 0;
         this.currentFrame = this.walkFrames[this.frameIndex];
         break;
      case 4:     // Left
         this.x -= 2;
         if(x <= 0)
            x = 0;

         // Update the animation
         ++frameIndex;
         if(frameIndex >= walkFrames.length)
            frameIndex = 0;
         this.currentFrame = this.walkFrames[this.frameIndex];
         break;
      }
   }

   // Animate if there is no more input
   private void updateIdleAnimation() {
      ++frameIndex;
      // Stops at the end of the sequence or as soon as a key state above 0 is reported.
      if(frameIndex < idleFrames.length && GameScreen2.getKeyState() <= 0) {
         // Continue animation
         this.currentFrame = this.idleFrames[this.frameIndex];
      } else {
         // Animation completed
         this.setState(0);
      }
   }

   // Pause
   private void updateWait() {
      --timer;
      if(timer <= 0) {
         this.setState(0);
      }
   }

   // Idle: start running, play the idle animation or start aiming
   private void updateIdle() {
      switch(GameScreen2.getKeyState()) {
      case 2:     // Run right
      case 4:     // Run left
         this.setState(1);
         break;
      default:
         --timer;
         if(timer <= 0)
            this.setState(4);
         else if((GameScreen2.isActionPressed()) && (!this.stage.isTargetActive()) && (this.hasBall()))
            this.setState(2);
         break;
      }
   }

   // Get attack charge strength
   public int getCharge() {
      return this.charge;
   }

   // Change aim direction (up or down, depending on key direction)
   private void updateAim() {
      if(GameScreen2.isLeftPressed()) {
         // Left moves toward row 0 (left tilt), right toward row 6. Both clamp at the ends.
         --tableRow;
         if(tableRow < 0)
            tableRow = 0;
         this.pattern = this.table[this.tableRow][0];
      } else if(GameScreen2.isRightPressed()) {
         ++tableRow;
         if(tableRow >= table.length)
            tableRow = (table.length - 1);
         this.pattern = this.table[this.tableRow][0];
      }
      // A new press of the action key moves on to shooting.
      if(GameScreen2.isActionPressed())
         this.setState(3);
   }

   // Charge attack
   private void updateCharge() {
      // Plays the sequence once, then holds the last frame.
      if(frameIndex < throwFrames.length - 1) {
         ++frameIndex;
         this.currentFrame = this.throwFrames[this.frameIndex];
      }
      if(GameScreen2.isActionHeld()) {
         // Charge grows one per tick while held, range 0..16.
         ++charge;
         if(charge > 16) {
            charge = 16;
         }
      } else if(GameScreen2.isActionReleased() && charge > 0) {
         for(int i = 0; i < balls.length; ++i)
            if(balls[i] != -1) {
               stage.playThrowSound();
               // Speed = row value times charge, e.g. row 5 at charge 10 gives (880, -2400). Start
               // point is (x + 16, y) in fixed point.
               stage.getBullet(balls[i]).spawn((this.table[this.tableRow][1] * this.charge),
                                               (this.table[this.tableRow][2] * this.charge),
                                               ((this.x + 16) << 8), (this.y << 8));
               stage.setTarget(balls[i]);
               balls[i] = -1;
               charge = 0;
               this.setState(5);
               break;
            }
      }
   }

   // Draw the shadow strip and the adventurer frame
   public void draw(Painter painter, int srcX, int srcY) {
      // Skipped entirely when the hit box is outside the view rectangle.
      if(this.overlaps(srcX, srcY, this.areaWidth, this.areaHeight)) {
         // Background shadow
         painter.setClip((this.x + 16 - srcX - Player.xOffsets[pattern]), (this.y + 31 - 24 - srcY),
                         (Player.frameStarts[pattern + 1] - Player.frameStarts[pattern]), 24);
         // The strip is shifted left by the segment start so only that segment falls in the clip.
         // The 24-pixel strip ends at the character's bottom (y + 31).
         painter.drawImage(this.shadow,
                           (this.x + 16 - srcX - Player.xOffsets[pattern] - Player.frameStarts[pattern]),
                           (this.y + 31 - 24 - srcY));
         // Adventurer
         switch(this.state) {
         case 0:     // Idle
         case 1:     // Run
         case 4:     // Idle animation
            painter.setClip((this.x - srcX), (this.y - srcY), 16, 31);
            // Frames are 16 pixels wide, selected by shifting the sheet left by currentFrame * 16.
            painter.drawImage(this.frames, (this.x - srcX - (this.currentFrame * 16)),
                              (this.y - srcY));
            break;
         case 2:     // Aim
         case 3:     // Shoot
         case 5:     // Pause
            // Aim, shoot and wait frames are drawn 8 pixels further left.
            painter.setClip((this.x - srcX - 8), (this.y - srcY), 16, 31);
            painter.drawImage(this.frames, (this.x - srcX - 8 - (this.currentFrame * 16)),
                              (this.y - srcY));
            break;
         }
      }
   }
}
