package unnamed;

/**
 * Helper class for rendering text.
 */
public class HudFont {
    /**
     * The resource map for reading the HUD font sprite sheet.
     */
    private static final String[] fontFiles = { "0f.png" };

    /** The loaded HUD font image. */
    private Bitmap fontImage;

    /**
     * Constructs the HUD font helper class, loading the HUD font bitmap.
     */
    public HudFont() {
        fontImage = (Bitmap) ResourceUtil.loadObjects("/0.bin", fontFiles)[0];
    }

    /**
     * Draws an integer padded by zeros.
     * 
     * @param painter
     *            The painter to draw with.
     * @param x
     *            The left pixel position of the text.
     * @param y
     *            The top pixel position of the text.
     * @param num
     *            The integer to display.
     * @param points
     *            The number of digits to display.
     */
    public void drawPaddedNumber(Painter painter, int x, int y, int num, int points) {
        // Digits are drawn right to left from x + (points - 1) * 6; higher digits than points are
        // dropped. 42 with 3 digits draws "042".
        int totalWidth = (points - 1) * 6;

        for (int i = totalWidth; i >= 0; i -= 6) {
            painter.setClip(x + i, y, 6, 6);
            // Digit glyphs start at index 30. Shifting the strip left by index * 6 under a 6x6
            // clip shows one glyph.
            painter.drawImage(fontImage, x + i - 6 * (30 + num % 10), y);
            num /= 10;
        }
    }

    /**
     * Draws a number from right to left, inserting a {@code '.'} glyph after the second digit.
     * 
     * @param painter
     *            The painter to draw with.
     * @param x
     *            The pixel position of the rightmost digit.
     * @param y
     *            The top most pixel position of the number.
     * @param number
     *            The number to display.
     */
    public void drawNumber(Painter painter, int x, int y, int number) {
        int i = 0;

        // Zero and negative numbers draw nothing.
        for (; number > 0; number /= 10) {
            int n = number % 10;
            painter.setClip(x - (i * 6), y, 6, 6);
            painter.drawImage(fontImage, x - (i * 6) - 6 * (30 + n), y);

            // After the second digit the glyph at offset 174 (index 29, '.') is inserted; 1234
            // draws "12.34".
            if (i == 1) {
                painter.setClip(x - ++i * 6, y, 6, 6);
                painter.drawImage(fontImage, x - i * 6 - 174, y);
            }

            i++;
        }
    }

    /**
     * Draws an uppercase text string. Each character takes 6 pixels of horizontal space; spaces are
     * skipped. Letters, digits, the colon, exclamation mark, question mark and period are supported.
     * 
     * @param painter
     *            The drawing source.
     * @param x
     *            The leftmost pixel position of the text.
     * @param y
     *            The top pixel position of the text.
     * @param text
     *            The text string to display.
     */
    public void drawText(Painter painter, int x, int y, String text) {
        // charCode is not reset for each character, so a character outside the supported set draws
        // the previous glyph, or glyph 0 if it comes first.
        int charCode = 0;
        String upperText = text.toUpperCase();

        for (int i = 0; i < upperText.length(); ++i) {
            char fontPos;

            if ((fontPos = upperText.charAt(i)) >= 'A' && fontPos <= 'Z') {
                charCode = upperText.charAt(i) - 65;
            }

            if (fontPos >= 48 && fontPos <= 57) {
                charCode = upperText.charAt(i) - 48 + 30;
            }

            switch (fontPos) {
                case ':':
                    charCode = 26;
                    break;

                case '!':
                    charCode = 27;
                    break;

                case '?':
                    charCode = 28;
                    break;

                case '.':
                    charCode = 29;
            }

            // A space draws nothing but still advances 6 pixels.
            if (fontPos != 32) {
                painter.setClip(x, y, 6, 6);
                painter.drawImage(fontImage, x - charCode * 6, y);
            }

            x += 6;
        }
    }
}
