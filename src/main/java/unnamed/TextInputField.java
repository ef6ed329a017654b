/*
 * A one-line text field that paints its text in a box whose fill and double border change with
 * focus. Pressing FIRE opens a MIDP TextBox holding the current text. Choosing OK copies the
 * edited string back, and either command then calls owner.refresh(). layout() must run before
 * FIRE, since it creates the OK and Cancel commands attached to the box.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextInputField extends Component
{
  private TextBuffer text;
  private String title;
  /**
   * Fill and border colours, used in pairs for the unfocused and focused looks.
   */
  private int normalFill = 15658734;
  private int focusedFill = 16777215;
  private int normalBorder = 8224125;
  private int focusedBorder = 0;
  private int height;
  private int itemWidth;
  /**
   * Used only when positive and no wider than the owner; otherwise the field spans the owner minus
   * posX on each side.
   */
  private int fixedWidth;
  private Command okCommand;
  private Command cancelCommand;
  /**
   * Both are passed unchanged to the TextBox as its input constraints and maximum size.
   */
  private int constraints;
  private int maxSize;

  public TextInputField(String text, String title, int width, int constraints, int maxSize)
  {
    super(4, 4);
    this.fixedWidth = width;
    setText(text);
    this.title = title;
    this.constraints = constraints;
    this.maxSize = maxSize;
  }

  public final int getHeight()
  {
    return this.height;
  }

  public final void layout()
  {
    this.okCommand = new Command(this.owner.getString(".ok", "Ok"), Command.OK, 0);

    this.cancelCommand = new Command(this.owner.getString(".cancel", "Cancel"), Command.BACK, 0);

    this.itemWidth = (this.owner.getWidth() - 2 * super.posX);
    // For example, an owner width of 240 and posX of 4 give 232; a fixedWidth of 100 gives 100,
    // and 300 falls back to 232.
    if ((this.fixedWidth > 0) && (this.fixedWidth <= this.owner.getWidth()))
    {
      this.itemWidth = this.fixedWidth;
    }
    this.height = (super.font.lineHeight + 2 * super.posY);
  }

  public final void setText(String text)
  {
    this.text = new TextBuffer(text);
  }

  public final void paint(Graphics g, int dy)
  {
    int x = (this.owner.getWidth() - this.itemWidth) / 2;
    int y = this.baseY + dy;

    // The clip is one pixel larger than the box so the right and bottom border lines are still
    // drawn.
    g.clipRect(x, y, this.itemWidth + 1, this.height + 1);
    g.setColor(super.selected ? this.focusedFill : this.normalFill);
    g.fillRect(x, y, this.itemWidth, this.height);

    Painter.drawItem(this.text, super.font, g, x + super.posX, y + super.posY, super.selected ? 0 : 1);

    // Two rectangles one pixel apart in opposite colours form a bevelled border that swaps shading
    // when focus changes.
    g.setColor(!super.selected ? this.focusedBorder : this.normalBorder);
    g.drawRect(x + 1, y + 1, this.itemWidth - 1, this.height - 1);

    g.setColor(super.selected ? this.focusedBorder : this.normalBorder);
    g.drawRect(x, y, this.itemWidth - 1, this.height - 1);
  }

  public final boolean handleKey(int k)
  {
    switch (k)
    {
    case Canvas.FIRE:
      openTextBox();
      return true;
    }

    return super.handleKey(k);
  }

  private void openTextBox()
  {
    final TextBox box;
    (box = new TextBox(this.title, this.text.toString(), this.maxSize, this.constraints)).addCommand(this.okCommand);

    box.addCommand(this.cancelCommand);

    box.setCommandListener(new CommandListener()
    {
      public final void commandAction(Command cmd, Displayable d)
      {
        // Commands are matched by identity against this field's OK command; Cancel leaves the text
        // unchanged.
        if (cmd == TextInputField.getOkCommand(TextInputField.this))
        {
          TextInputField.this.setText(box.getString());
        }
        // Runs for both OK and Cancel.
        TextInputField.this.owner.refresh();
      }
    });
    // Replaces the current screen of the owner's MIDlet with the text box.
    Display.getDisplay(this.owner.midlet).setCurrent(box);
  }

  public final String getText()
  {
    return this.text.toString();
  }

  /**
   * Static accessor that the anonymous listener uses to reach the OK command.
   */
  public static Command getOkCommand(TextInputField field)
  {
    return field.okCommand;
  }
}
