package unnamed;

import dare.mobile.Midlet;

import javax.microedition.lcdui.Graphics;

  /**
   * <p>
   * A car's statistic: its name, a bar filled to the value (0..100) with the
   * part up to the limit, the car's own value, marked apart, and "NN %".
   * </p>
   */
public final class StatBar extends Component {
  private TextBuffer name;

  private int value;

  public int limit;

  private int barWidth;

  public StatBar(String name, int value, int limit, int barWidth) {
    super(4, 2);
    this.name = new TextBuffer(name);
    this.value = value;
    this.limit = limit;
    this.barWidth = barWidth;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public int getHeight() {
    return Midlet.getSmallFont().lineHeight + 2 * posY;
  }

  public void paint(Graphics g, int dy) {
    GameFont small = Midlet.getSmallFont();
    int y = baseY + dy + posY;
    // The bar is right-aligned, posX from the edge.
    int x = owner.getWidth() - posX - barWidth;
    int h = small.height;
    Painter.drawItem(name, small, g, posX, y, normalStyle);
    g.setColor(0x404040);
    g.fillRect(x, y, barWidth, h);
    g.setColor(0xffa020);
    // Blue is drawn over orange, so only the part above the limit stays orange. With value 80,
    // limit 60 and width 100, orange covers 80 px and blue the first 60.
    g.fillRect(x, y, barWidth * Math.min(value, 100) / 100, h);
    g.setColor(0x4080ff);
    g.fillRect(x, y, barWidth * Math.min(Math.min(value, limit), 100) / 100, h);
    g.setColor(0xffffff);
    // Width - 1 and h - 1 keep the outline on the filled area.
    g.drawRect(x, y, barWidth - 1, h - 1);
    // The text shows the value as given, even above 100.
    TextBuffer percent = new TextBuffer(value + " %");
    Painter.drawItem(percent, small, g, x + (barWidth - small.width(percent)) / 2, y, 3);
  }
}
