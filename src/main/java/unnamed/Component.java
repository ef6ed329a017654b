package unnamed;

import javax.microedition.lcdui.Graphics;

  /**
   * <p>
   * An item of a form.
   * </p>
   */
public class Component {
  /**
   * Set by Form.addItem.
   */
  public Form owner;

  public int posX;

  public int posY;

  // the top of the item within the form
  public int baseY;

  /**
   * Set by Form.addItem and changed by Form.setFont.
   */
  public GameFont font;

  public boolean selected = false;

  // Painter styles of the label, without and with the focus
  public int normalStyle = 3;

  public int focusedStyle = 2;

  public Component(int posX, int posY) {
    this.posX = posX;
    this.posY = posY;
  }

  public void setAlign(int normalStyle, int focusedStyle) {
    this.normalStyle = normalStyle;
    this.focusedStyle = focusedStyle;
  }

  public void layout() {
  }

  /**
   * A height of 0 makes the item take no room in Form.placeItems.
   */
  public int getHeight() {
    return 0;
  }

  public void paint(Graphics g, int dy) {
  }

  public boolean handleKey(int gameAction) {
    return false;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    // This is called even when the state does not change.
    onFocusChanged(selected);
  }

  public void onFocusChanged(boolean focused) {
  }

  public void onEnter() {
  }

  public void onHide() {
  }

  public void loadImages() {
  }

  public void release() {
  }
}
