package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

  // text colours by style: dark on light, grey, warning red, light on the background
  private static final int[] COLORS = { 0x000000, 0x808080, 0xff3030, 0xffffff };

  public static void drawItem(TextBuffer text, GameFont font, Graphics g, int x, int y, int style) {
    g.setFont(font.font);
    g.setColor(COLORS[style]);
    g.drawChars(text.chars, 0, text.chars.length, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public static boolean isTransparent(int argb) {
    return (argb & 0xff000000) == 0;
  }

  // Crops the region; each opaque pixel moves towards the colour's RGB by its top byte out of 32.
  public static Image tintImage(Image src, int x, int y, int w, int h, int colour) {
    int[] rgb = new int[w * h];
    src.getRGB(rgb, 0, w, x, y, w, h);
    int weight = colour >>> 24;
    for (int i = 0; i < rgb.length && colour != 0; i++) {
      int p = rgb[i];
      if (!isTransparent(p)) {
        int mixed = p & 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
          int c = (p >> shift) & 0xff;
          c += (((colour >> shift) & 0xff) - c) * weight / 32;
          mixed |= c << shift;
        }
        rgb[i] = mixed;
      }
    }
    return Image.createRGBImage(rgb, w, h, true);
  }
}
