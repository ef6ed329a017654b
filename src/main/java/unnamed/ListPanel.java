package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

  /**
   * <p>
   * A menu line: FIRE calls onUpdate(), and while it has the focus its ticker
   * text scrolls at the bottom of the form.
   * </p>
   */
public abstract class ListPanel extends Component {
  private TextBuffer text;

  public TextBuffer ticker;

  public ListPanel(String text) {
    this(text, null, null);
  }

  // no caller passes an icon
  public ListPanel(String text, CachedImage icon, String ticker) {
    // posY 2 is the vertical padding, so a line is lineHeight + 4 high.
    super(0, 2);
    this.text = new TextBuffer(text);
    if (ticker != null) {
      this.ticker = new TextBuffer(ticker);
    }
  }

  public void setInsets(int x, int y) {
    posX = x;
    posY = y;
  }

  public abstract void onUpdate();

  public int getHeight() {
    return font.lineHeight + 2 * posY;
  }

  public void paint(Graphics g, int dy) {
    if (selected) {
      g.setColor(0xffffff);
      // The highlight sits 2 pixels inside the insets and 1 pixel from the line's top and bottom.
      g.fillRoundRect(posX + 2, baseY + dy + 1, owner.getWidth() - 2 * posX - 4, getHeight() - 2, 8, 8);
    }
    // The text is centred between the left and right insets.
    Painter.drawItem(text, font, g, posX + (owner.getWidth() - 2 * posX - font.width(text)) / 2,
        baseY + dy + posY, selected ? focusedStyle : normalStyle);
  }

  public boolean handleKey(int gameAction) {
    if (gameAction == Canvas.FIRE) {
      onUpdate();
      return true;
    }
    return false;
  }
}
