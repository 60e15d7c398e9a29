package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling text viewer supporting inline color tags and image tags.
 * Tags: {fc:RRGGBB} foreground color, {sc:RRGGBB} shadow color,
 * <name.png> image reference. RIGHT/LEFT scroll by a page, DOWN/UP by
 * 4 pixels, SOFTKEY1 exits. Used for the tutorial and token screens.
 */
public final class RichTextView implements Surface
{
  private int lineCount; // Total number of content lines parsed
  private int viewWidth, viewHeight; // Canvas dimensions
  private int left, top, width, height; // Bounds rectangle for this view
  private int scrollOffset; // Current vertical scroll position in pixels
  private int pressedKey; // Most recently pressed key for continuous scrolling
  private int maxScroll; // Maximum allowed scroll offset (content - visible height)
  private String[] lines; // Parsed text lines (including tag markup)
  private int[][] lineMetrics; // [line]{ [0]=height, [1]=fillColor, [2]=shadowColor }
  private Object[] images; // Loaded image objects corresponding to tokenNames order
  private String[] tokenNames; // Ordered list of image filenames referenced in text tags
  private boolean laidOut; // True once all line heights have been computed
  private int foreground = 0xffffff, shadowColor = 0x808080, fillColor = 0, borderColor = 0xffffff;
  // Default text colors, fill color and border color

  public RichTextView()
  {
    foreground = 0xffffff;
    borderColor = 0xffffff;
    fillColor = 0;
    laidOut = false;
    scrollOffset = 0;
  }

  /** Scans text for {fc:} and {sc:} tags, splitting into indexable lines. */
  public final void parseLayout(String text)
  {
    int count = 0, offset = 0;
    while(true)
    {
      count++;
      // The line count is the number of "\r\n" plus one, so a trailing "\r\n" adds an empty last
      // line. For example, "a\r\nb" gives 2 lines.
      int next = text.indexOf("\r\n", offset);
      if(next == -1)
        break;
      offset = next + 1;
    }
    lineCount = count;
    lines = new String[count];
    lineMetrics = new int[count][3];
    for(int i = 0; i < count; lineMetrics[i][0] = 0, i++)
      ;
    // Colors carry over to later lines until another tag changes them. Only the first tag of each
    // kind per line is read.
    int fg = foreground, shadow = shadowColor, pos = 0;
    for(int i = 0; i < count; i++)
    {
      int end = text.indexOf("\r\n", pos);
      String line;
      if(end == -1)
        line = text.substring(pos).trim();
      else
        line = text.substring(pos, end).trim();
      lines[i] = line;
      int fc = line.indexOf("{fc:");
      if(fc >= 0)
        fg = Integer.parseInt(line.substring(fc + 4, fc + 4 + 6), 16);
      int sc = line.indexOf("{sc:");
      if(sc >= 0)
        shadow = Integer.parseInt(line.substring(sc + 4, sc + 4 + 6), 16);
      lineMetrics[i][1] = fg;
      lineMetrics[i][2] = shadow;
      if(end == -1)
        break;
      // Skipping only the '\r' is enough because trim() removes the leading '\n'.
      pos = end + 1;
    }
  }

  /** Parse the layout text and load referenced images from resource bundle. */
  public final void load(String text, String resFile)
  {
    parseLayout(text);
    int count = 0, offset = 0;
    Vector found = new Vector();
    while(true)
    {
      int start = text.indexOf('<', offset);
      if(start < 0)
        break;
      // Every '<' needs a later '>'; the name between them is the resource name.
      int end = text.indexOf('>', start);
      String name = text.substring(start + 1, end);
      boolean seen = false;
      for(int i = 0; i < found.size(); i++)
        if(name.equals((String)found.elementAt(i)))
          seen = true;
      // Duplicate names are loaded once, so the indices of images and tokenNames stay aligned.
      if(!seen)
      {
        found.addElement(name);
        count++;
      }
      offset = end;
    }
    tokenNames = new String[count];
    for(int i = 0; i < found.size(); i++)
    {
      String name = (String)found.elementAt(i);
      tokenNames[i] = name;
    }
    images = ResourceUtil.loadObjects(resFile, tokenNames);
  }

  /** Set the canvas bounds for text rendering area. */
  public final void setBounds(int x, int y, int w, int h)
  {
    left = x;
    top = y;
    width = w;
    height = h;
  }

  /** Stores the canvas dimensions and uses them as the view bounds. */
  public void show(int w, int h)
  {
    viewWidth = w;
    viewHeight = h;
    setBounds(0, 0, w, h);
  }

  /** Release image arrays on exit. */
  public void close()
  {
    images = null;
    tokenNames = null;
  }

  /** No sub-screens; exit back via isActive(). */
  public Surface getNext()
  {
    return null;
  }

  public void setActive(boolean active)
  {
  }

  /**
   * Process scroll input. RIGHT/LEFT scroll by the view height,
   * DOWN/UP by 4 pixels. Returns false when the user presses SOFTKEY1.
   */
  public boolean isActive()
  {
    // Keys are ignored until the first paint has computed maxScroll.
    if(!laidOut)
      return true;
    // pressedKey stays set until key-up clears it, so a held key scrolls once per frame.
    switch(pressedKey)
    {
      case -7: // SOFTKEY1: exit
        return false;
      case -4: // RIGHT
        scrollOffset += height;
        break;
      case -3: // LEFT
        scrollOffset -= height;
        break;
      case -2: // DOWN
        scrollOffset += 4;
        break;
      case -1: // UP
        scrollOffset -= 4;
        break;
    }
    // When the content is shorter than the view, maxScroll is negative and the zero clamp wins, so
    // the text stays at the top.
    if(scrollOffset > maxScroll)
      scrollOffset = maxScroll;
    if(scrollOffset < 0)
      scrollOffset = 0;
    return true;
  }

  public void draw(Painter p)
  {
    paintScrolled(p, scrollOffset);
  }

  public void keyDown(int keyCode)
  {
    pressedKey = keyCode;
  }

  public void keyUp(int keyCode)
  {
    pressedKey = 0;
  }

  /** Locate the loaded image matching a <filename> tag. */
  private Bitmap findImage(String tag)
  {
    // Expects the tag to start with '<' and contain '>'. Returns null if the name was not loaded.
    String name = tag.substring(1, tag.indexOf('>', 1));
    for(int i = 0; i < tokenNames.length; i++)
      if(tokenNames[i].equals(name))
        return (Bitmap)images[i];
    return null;
  }

  /**
   * Render visible lines. First call computes line heights (image rows
   * computed from image height, text rows from font height).
   * Supports scrolling via the offset parameter.
   */
  public final void paintScrolled(Painter p, int offset)
  {
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    p.graphics.setFont(font);
    int fontH = p.graphics.getFont().getHeight();
    if(!laidOut)
    {
      int total = 0;
      for(int i = 0; i < lineCount; i++)
      {
        if(lines[i].startsWith("<"))
        {
          Bitmap img = findImage(lines[i]);
          // Image rows get 6 extra pixels, with the image drawn 3 pixels down. An image that was
          // not loaded gives a zero-height row.
          lineMetrics[i][0] = img != null ? img.getHeight() + 6 : 0;
        }
        else
        {
          lineMetrics[i][0] = fontH;
        }
        total += lineMetrics[i][0];
      }
      maxScroll = total - height;
      laidOut = true;
    }
    p.setClip(left, top, width, height);
    p.setColor(fillColor);
    p.fillRect(left, top, width, height);
    int y = top - offset;
    // Stops at the first line starting below the view.
    for(int i = 0; y < top + height && i < lineCount; i++)
    {
      // Skips lines that end above the view while still advancing y.
      if(y + lineMetrics[i][0] < top)
      {
        y += lineMetrics[i][0];
        continue;
      }
      if(lines[i].startsWith("<"))
      {
        Bitmap img = findImage(lines[i]);
        int ix = left + (width - img.getWidth()) / 2;
        p.drawImage(img, ix, y + 3);
      }
      else
      {
        // Strip all leading {xx:...} tags before rendering, keep only the text
        String textStr = lines[i];
        // Only text after the last '}' is drawn, so tags must come before the text on a line.
        int lastClose = textStr.lastIndexOf('}');
        if(lastClose >= 0)
          textStr = textStr.substring(lastClose + 1);
        p.setColor(lineMetrics[i][2]);
        int cx = left + (width >> 1);
        // The shadow is drawn 1 pixel to the right first, and the text color goes on top.
        p.graphics.drawString(textStr, cx + 1, y, Graphics.HCENTER | Graphics.TOP);
        p.setColor(lineMetrics[i][1]);
        p.graphics.drawString(textStr, cx, y, Graphics.HCENTER | Graphics.TOP);
      }
      y += lineMetrics[i][0];
    }
    p.setColor(borderColor);
    // The border lies inside the bounds, since drawRect spans width - 1 by height - 1.
    p.drawRect(left, top, width - 1, height - 1);
  }
}
