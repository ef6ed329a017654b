/*
 * A horizontal chooser: paint centres the selected text and, when focused, draws an arrow at each
 * edge, while handleKey moves the index and reports it through onSelectionChanged; subclasses
 * override that and isItemEnabled to react to a change and to skip entries.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

  /**
   * <p>
   * A choice among several texts: LEFT and RIGHT step to the previous or next
   * one that is enabled, around the ends.
   * </p>
   */
public class OptionSelector extends Component {
  private String[] options;

  public int selectedIndex;

  // no caller passes an icon
  public OptionSelector(String[] options, CachedImage icon, int selected) {
    super(4, 2);
    this.options = options;
    selectedIndex = selected;
  }

  public boolean isItemEnabled(int index) {
    return true;
  }

  public void onSelectionChanged(int index) {
  }

  public int getHeight() {
    return font.lineHeight + 2 * posY;
  }

  public void paint(Graphics g, int dy) {
    TextBuffer text = new TextBuffer(options[selectedIndex]);
    int y = baseY + dy + posY;
    int h = font.height;
    int right = owner.getWidth() - posX;
    Painter.drawItem(text, font, g, (owner.getWidth() - font.width(text)) / 2, y,
        selected ? focusedStyle : normalStyle);
    if (selected) {
      g.fillTriangle(posX, y + h / 2, posX + h / 2, y, posX + h / 2, y + h);
      g.fillTriangle(right, y + h / 2, right - h / 2, y, right - h / 2, y + h);
    }
  }

  public boolean handleKey(int gameAction) {
    if (gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT) {
      return false;
    }
    // LEFT steps by length - 1, which modulo length is one step back: with 3 options, index 0
    // gives (0 + 2) % 3 = 2.
    int step = gameAction == Canvas.RIGHT ? 1 : options.length - 1;
    int index = selectedIndex;
    // If no other entry is enabled, the loop comes back round to the current index, which then
    // stays selected.
    do {
      index = (index + step) % options.length;
    } while (index != selectedIndex && !isItemEnabled(index));
    selectedIndex = index;
    onSelectionChanged(index);
    return true;
  }
}
