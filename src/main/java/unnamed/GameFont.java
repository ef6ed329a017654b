/*
 * Wraps an LCDUI font, caching its height and a line height two pixels taller, and measures
 * strings or a text buffer's whole char array.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameFont {
  public Font font;

  public int height;

  // the height and the gap between two lines
  public int lineHeight;

  public GameFont(Font font) {
    this.font = font;
    height = font.getHeight();
    lineHeight = height + 2;
  }

  public final int width(TextBuffer text) {
    return font.charsWidth(text.chars, 0, text.chars.length);
  }

  public final int stringWidth(String s) {
    return font.stringWidth(s);
  }
}
