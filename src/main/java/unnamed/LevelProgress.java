package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Keeps per-game scores, star counters, menu key-sequence progress and a pause flag for one
 * BaseGame. All per-game arrays are indexed by the current level.
 */
public class LevelProgress {
   private int level;                  // Index of the current game
   private int[] levelStars;           // Completion counters (slot 0 is a flag, then one per game)
   private int[] points;               // Points scored in each board
   private int[] bestPoints;           // Best number of points scored in each board
   private boolean[] completed;        // Whether each board is completed
   private int width;                  // Canvas width
   private int height;                 // Canvas height
   private String[] sequences;         // Key sequences typed on the menu
   private boolean[] finished;         // Whether each key sequence has been typed completely
   private int[] cursors;              // Current position in each key sequence
   private boolean paused;             // Pause flag shared between threads
   private Object lock;                // Lock for synchronization
   public int gaugeX, gaugeY;          // Upper corner of the points gauge
   public int gaugeWidth, gaugeHeight; // Fill width and height of the points gauge
   public final BaseGame canvas;

   public LevelProgress(BaseGame canvas) {
      this.canvas = canvas;
      this.lock = new Object();
      this.level = 0;
      this.points = new int[BaseGame.getGameCount(this.canvas)];
      this.bestPoints = new int[BaseGame.getGameCount(this.canvas)];
      this.completed = new boolean[BaseGame.getGameCount(this.canvas)];
      // One extra slot because slot 0 is the flag, so game i uses slot i + 1.
      this.levelStars = new int[BaseGame.getGameCount(this.canvas) + 1];
      BaseGame.setSoundOn(this.canvas, true);
   }

   // Add points to the current game
   public final void addPoints(int pointsToAdd) {
      // Points are fixed point with 8 fraction bits. A total that drops below zero is clamped to
      // 0.
      this.points[this.level] += pointsToAdd;
      if(this.points[this.level] < 0)
         this.points[this.level] = 0;
      // Best is updated before the 100% clamp below, so it can hold a value above 100 << 8 (e.g.
      // 25000 + 1000 stores 26000 as best, 25600 as points).
      if(this.points[this.level] >= this.bestPoints[this.level])
         this.bestPoints[this.level] = this.points[this.level];
      
      // Check if level ended (fixed point: 100%)
      if(this.points[this.level] >= (100 << 8)) {
         this.points[this.level] = (100 << 8);
         this.completed[this.level] = true;
         // Check if all games are completed
         for(int i = 0; i < BaseGame.getGameCount(this.canvas); ++i)
            if(this.bestPoints[i] < (100 << 8))
               return;
         // The first full completion only raises the flag. Later completions add one star to the
         // current game, capped at 99, at most once until the pending flag is cleared again.
         if(this.levelStars[0] == 0)
            this.levelStars[0] = 1;
         else if(!BaseGame.isPending(this.canvas)) {
            ++this.levelStars[this.level + 1];
            if(this.levelStars[this.level + 1] > 99)
               this.levelStars[this.level + 1] = 99;
            BaseGame.setPending(this.canvas, true);
         }
      }
   }

   // Reset the current points, then add
   public final void resetAndAdd(int pointsToAdd) {
      // Goes through addPoints so the clamping, best and completion rules still apply. A negative
      // argument leaves 0.
      this.points[this.level] = 0;
      addPoints(pointsToAdd);
   }

   // Save game
   private void writeState(DataOutputStream stream) {
      // Layout is sound flag, slot 0, then (stars, best) per game. readState must read the
      // same order. Current points and completed flags are not saved.
      try {
         stream.writeBoolean(BaseGame.isSoundOn(this.canvas));
         stream.writeInt(this.levelStars[0]);
         for(int i = 0; i < BaseGame.getGameCount(this.canvas); ++i){
            stream.writeInt(this.levelStars[i + 1]);
            stream.writeInt(this.bestPoints[i]);
         }
      } catch(Throwable ex) {
         // Rethrows checked IOExceptions without wrapping or declaring them.
         throw sneakyThrow(ex);
      }
   }

   // Load game
   private void readState(DataInputStream stream) {
      try {
         try {
            BaseGame.setSoundOn(this.canvas, stream.readBoolean());
            this.levelStars[0] = stream.readInt();
            for(int i = 0; i < BaseGame.getGameCount(this.canvas); ++i) {
               this.levelStars[i + 1] = stream.readInt();
               this.bestPoints[i] = stream.readInt();
            }
         } catch(Exception ex) {  // on error initialize scores
            // Partial data is discarded: the flag, all stars and all bests go back to zero.
            // Current points are left as they were.
            BaseGame.setSoundOn(this.canvas, false);
            this.levelStars[0] = 0;
            for(int i = 0; i < BaseGame.getGameCount(this.canvas); ++i) {
               this.levelStars[i + 1] = 0;
               this.bestPoints[i] = 0;
            }
            // Rethrown after the reset so the caller still sees the failure.
            throw ex;
         }
      } catch(Throwable ex) {
         throw sneakyThrow(ex);
      }
   }

   // Pause flag (synchronized)
   public final boolean isPaused() {
      // Both accessors lock the same object so the flag is seen consistently across threads.
      synchronized(this.lock) {
         return this.paused;
      }
   }

   // Pause flag (synchronized)
   public final void setPaused(boolean flag) {
      synchronized(this.lock) {
         this.paused = flag;
      }
   }

   /**
    * These setters keep the caller's array itself, so later changes through either reference are
    * shared.
    */
   public static void setSequences(LevelProgress levelProgress, String[] sequences) {
      levelProgress.sequences = sequences;
   }

   public static void setFinished(LevelProgress levelProgress, boolean[] finished) {
      levelProgress.finished = finished;
   }

   public static void setCursors(LevelProgress levelProgress, int[] cursors) {
      levelProgress.cursors = cursors;
   }

   /**
    * Returns the live array. Writes to it change the saved state.
    */
   public static int[] getLevelStars(LevelProgress levelProgress) {
      return levelProgress.levelStars;
   }

   public static String[] getSequences(LevelProgress levelProgress) {
      return levelProgress.sequences;
   }

   public static int[] getCursors(LevelProgress levelProgress) {
      return levelProgress.cursors;
   }
   
   public static boolean[] getFlags(LevelProgress levelProgress) {
      return levelProgress.finished;
   }

   // Get level
   public static int getLevelOf(LevelProgress levelProgress) {
      return levelProgress.level;
   }

   // Set level
   public static void setLevel(LevelProgress levelProgress, int v) {
      levelProgress.level = v;
   }

   public static void setWidth(LevelProgress levelProgress, int v) {
      levelProgress.width = v;
   }

   public static void setHeight(LevelProgress levelProgress, int v) {
      levelProgress.height = v;
   }

   // Load game
   public static void readStateFrom(LevelProgress levelProgress, DataInputStream stream) {
      levelProgress.readState(stream);
   }

   // Save game
   public static void writeStateTo(LevelProgress levelProgress, DataOutputStream stream) {
      levelProgress.writeState(stream);
   }

   public final int getPoints() {
      return this.points[this.level];
   }

   public final int getBestPoints() {
      return this.bestPoints[this.level];
   }

   /**
    * Uses the best score, so this stays true after the current score is reset.
    */
   public final boolean isComplete() {
      if(this.bestPoints[this.level] >= (100 << 8))
         return true;
      else
         return false;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final boolean[] getFinished() {
      return this.finished;
   }

   // Get level
   public final int getLevel() {
      return this.level;
   }
   
   // Gauge frame image (depends on completion of the current level)
   public final Bitmap getBitmap() {
      // Image 1 when the current game is complete, image 0 otherwise.
      return BaseGame.getGaugeImages(this.canvas)[(this.isComplete() ? 1 : 0)];
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so any Throwable passes the compiler. The return
      // type only lets callers write "throw sneakyThrow(ex)".
      throw (T) thrown;
   }
}
