/*
 * Forwards drawing calls to a MIDP Graphics, anchoring text and images at their top-left corner.
 * The Graphics comes either from a bitmap's image, for drawing offscreen, or from the static
 * setGraphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter {
   public Graphics graphics;

   private Painter() {
      // empty
   }

   private Painter(Bitmap targetBitmap) {
      // MIDP gives graphics only for mutable images; getGraphics throws IllegalStateException for
      // an image decoded from bytes.
      this.graphics = targetBitmap.image.getGraphics();
   }

   private final void setGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   public final void setColor(int color) {
      this.graphics.setColor(color);
   }

   public final void setColorRgb(int r, int g, int b) {
      this.graphics.setColor(r, g, b);
   }

   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }
   public final void drawLine(int x1,int y1,int x2,int y2){
      graphics.drawLine(x1,y1,x2,y2);
   }
      
   public final void drawRect(int x, int y, int width, int height) {
      graphics.drawRect(x,y,width,height);
   }

   public final void fillRect(int x, int y, int width, int height) {
      graphics.fillRect(x, y, width, height);
   }

   public final void drawText(String text, int x, int y) {
      this.graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
   }

   public final void drawImage(Bitmap bitmap, int x, int y) {
      this.graphics.drawImage(bitmap.image, x, y, Graphics.LEFT | Graphics.TOP);
   }

   public Painter(Bitmap targetBitmap, Painter painter) {
      // The painter argument is ignored.
      this(targetBitmap);
   }

   public Painter(Painter painter) {
      // graphics stays null here, so the static setGraphics must be called before any drawing
      // method.
      this();
   }

   public static void setGraphics(Painter painter, Graphics graphics) {
      painter.setGraphics(graphics);
   }
    

}
