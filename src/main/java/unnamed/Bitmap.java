/*
 * Wraps a MIDP Image that is built only through the two static factories. Drawing onto it goes
 * through a Painter obtained from getPainter.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Bitmap {
   public Image image;

   private Bitmap() {
      // empty
   }

   // Create a blank mutable image with the specified size
   public static Bitmap createBlank(int width, int height) {
      Bitmap b = new Bitmap();
      b.image = Image.createImage(width, height);
      return b;
   }

   // Create image from encoded data
   public static Bitmap createFromBytes(byte[] data, int offset, int length) {
      Bitmap b = new Bitmap();
      b.image = Image.createImage(data, offset, length);
      return b;
   }

   public final int getWidth() {
      return this.image.getWidth();
   }

   public final int getHeight() {
      return this.image.getHeight();
   }

   public final Painter getPainter() {
      // The null second argument is ignored. The Painter draws with this bitmap's own image
      // graphics, which MIDP allows only for a mutable image such as createBlank makes.
      return new Painter(this, null);
   }
}
