/*
 * Abstract canvas that keeps its items in order, scrolls by setting scrollY to an item's baseY and
 * repainting, and looks strings up in its localization, falling back to the given default when
 * none is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

  /**
   * <p>
   * A screen of items: their strings, their order and the scrolling.
   * </p>
   */
public abstract class Screen extends Canvas {
  public static int sideMargin = 8;

  public static int cornerRadius = 8;

  public Vector items = new Vector();

  public int scrollY = 0;

  public Localization localization;

  public String getString(String key, String defaultText) {
    if (localization != null) {
      return localization.getString(key, defaultText);
    }
    return defaultText;
  }

  public int indexOf(Component item) {
    return items.indexOf(item);
  }

  public void scrollTo(int index) {
    scrollY = ((Component) items.elementAt(index)).baseY;
    repaint();
  }
}
