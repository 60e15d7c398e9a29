/*
 * Abstract base for a game screen: subclasses supply update, reset, paint and key handling, and
 * run calls update once per call. drawGauge draws the shared points gauge from the LevelProgress
 * passed in. It paints a black background, then a green bar for the best score when the current
 * score is below it. Over that it draws the current bar, whose colours depend on the percentage,
 * and finally the frame bitmap on top.
 */
package unnamed;

public abstract class GaugeThread implements Runnable {
   private int blinkCounter;
   private boolean surfaceCreated;
   private LevelProgress state;

   public GaugeThread(LevelProgress levelProgress) {
      this.state = levelProgress;
      this.blinkCounter = 0;
      this.surfaceCreated = false;
   }
    
    public final void run() {
        try {
            // Any exception from update is printed here and does not propagate out of run.
            update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void drawGauge(Painter painter) {
        int left = state.gaugeX;
        int top = state.gaugeY;
        int w = state.gaugeWidth;
        int h = state.gaugeHeight;
        // Points are fixed point with 8 fraction bits, so shifting right by 8 gives whole percent;
        // for example 50 << 8 = 12800 becomes 50.
        int currentPercent = state.getPoints() >>  8 & 0xFF;
        int bestPercent = state.getBestPoints() >> 8 & 0xFF;
        int barWidth;
        int smallColor;
        int bigColor;
        painter.setColor(0);
        painter.fillRect(left + 1, top + 1, w, h - 2);

        if(currentPercent < bestPercent) {
            barWidth = (w - 1) * bestPercent / 100;
            painter.setColor(32768);
            painter.fillRect(left + 1, top + 1, barWidth, h - 2);
            painter.setColor(0xFF00);
            painter.fillRect(left + 1, top + 1, barWidth, 3);
        }

        barWidth = (w - 0) * currentPercent / 100;
        bigColor = 0xFCF100;
        smallColor = 0xF7CB00;
        // Colours are chosen by range: below 20 uses red tones, 20 to 49 uses orange tones, and 50
        // or more keeps the yellow pair.
        if(currentPercent < 20) {
            bigColor = 0xFF0000;
            smallColor = 0x800000;
        } else if(currentPercent < 50) {
            bigColor = 0xFFCC00;
            smallColor = 0x806600;
        }

        // blinkCounter cycles through 0..16, and the bar is shown only while it is 9..16. Below 20
        // percent the bar is therefore visible in 8 of every 17 draws.
        ++this.blinkCounter;
        if(this.blinkCounter > 16)
            this.blinkCounter = 0;

        if(currentPercent >= 20 || (currentPercent < 20 && this.blinkCounter > 8)) {
            painter.setColor(smallColor);
            painter.fillRect(left + 1, top + 1, barWidth, h - 2);
            painter.setColor(bigColor);
            painter.fillRect(left + 1, top + 1, barWidth, 3);
        }
        
        painter.drawImage(this.state.getBitmap(), left, top);
    }

   public abstract void update();
   public abstract void reset();
   public abstract boolean isRunning();
   public abstract void paint(Painter painter);
   public abstract void onKeyDown(int keyCode);
   public abstract void onKeyUp(int keyCode);
   public final LevelProgress getProgress() {
      return this.state;
   }
   
}
