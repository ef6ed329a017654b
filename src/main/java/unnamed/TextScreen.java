/*
 * Shows a TextBuffer array as one component. layout wraps every paragraph to the owner's width
 * into the flat lines array, getHeight and paint read those lines, and keyPressed scrolls the form
 * over them.
 */
package unnamed;

import dare.mobile.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

  /**
   * <p>
   * A page of text, wrapped to the screen and scrolled with UP and DOWN; the
   * back key returns to the parent form.
   * </p>
   */
public class TextScreen extends Form {
  private TextBuffer[] text;

  TextBuffer[] lines;

  public TextScreen(Form parent, TextBuffer[] text, CachedImage background,
      String title, String backLabel, String unused) {
    super(parent.midlet, parent, title, null, null, backLabel, background, null, false, true);
    this.text = text;
    setConfirmLabel(null);
    init();
    loadResources();
  }

  public final void buildMenu() {
    // lines is filled by layout, so getHeight and paint need layout to have run first.
    addItem(new Component(4, 0) {
      public final void layout() {
        GameFont small = Midlet.getSmallFont();
        Vector wrapped = new Vector();
        for (int i = 0; i < text.length; i++) {
          // Each paragraph is wrapped on its own, so a paragraph always starts on a new line.
          TextWrapper wrapper = new TextWrapper(text[i], posX);
          wrapper.wrap(owner.getWidth(), small);
          for (int j = 0; j < wrapper.lines.length; j++) {
            wrapped.addElement(wrapper.lines[j]);
          }
        }
        lines = new TextBuffer[wrapped.size()];
        wrapped.copyInto(lines);
      }

      public final int getHeight() {
        return lines.length * Midlet.getSmallFont().lineHeight;
      }

      public final void paint(Graphics g, int dy) {
        GameFont small = Midlet.getSmallFont();
        for (int i = 0; i < lines.length; i++) {
          // Style 3 is Painter's light colour for text on the background.
          Painter.drawItem(lines[i], small, g, posX, baseY + dy + i * small.lineHeight, 3);
        }
      }
    });
  }

  public final void keyPressed(int key) {
    int action = getGameAction(key);
    if (action == Canvas.UP || action == Canvas.DOWN) {
      // One key press moves two lines, for example 24 pixels with a 12-pixel line height;
      // clampScroll is applied before the repaint.
      scrollY += (action == Canvas.UP ? -2 : 2) * Midlet.getSmallFont().lineHeight;
      clampScroll();
      repaint();
    } else {
      super.keyPressed(key);
    }
  }
}
