package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

  /**
   * <p>
   * Starts the game in MicroEmulator without a window and presses its keys.
   * </p>
   */
public final class Phone {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

  public static void start() throws InterruptedException {
    // The emulator runs on its own thread, so start returns at once and callers use waitFor.
    new Thread() {
      public void run() {
        // The system class loader makes the game's classes the same ones the tests cast to.
        Headless.main(new String[] {"--usesystemclassloader", "dare.mobile.Midlet"});
      }
    }.start();
  }

  public static MIDlet midlet() {
    return MIDletBridge.getCurrentMIDlet();
  }

  public static Displayable current() {
    MIDlet m = midlet();
    // This is null until the emulator has a MIDlet.
    return m == null ? null : Display.getDisplay(m).getCurrent();
  }

  // Waits until a screen of that class shows, and paints it once.
  public static Displayable waitFor(Class type) throws InterruptedException {
    // 200 polls of 50 ms: up to 10 s.
    for (int i = 0; i < 200; i++) {
      Displayable d = current();
      if (type.isInstance(d)) {
        paint();
        return d;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No " + type.getName() + " shown; the screen is " + current());
  }

  // Presses the key on the shown screen, on this thread.
  public static void press(int key) {
    // Listener screens take keys themselves. Any other shown screen must be a Form, or the cast
    // throws.
    if (current() instanceof Listener) {
      ((Listener) current()).keyPressed(key);
    } else {
      ((Form) current()).keyPressed(key);
    }
  }

  // Starts the game past the first start's options, at the main menu.
  public static MainMenu startAtMainMenu() throws InterruptedException {
    start();
    waitFor(OptionsScreen.class);
    press(SOFT1);
    return (MainMenu) waitFor(MainMenu.class);
  }

  // Opens the item of the game menu.
  public static void openGameMenuItem(int item) throws InterruptedException {
    ((Form) current()).setFocus(0);
    press(FIRE);
    ((Form) waitFor(GameMenuScreen.class)).setFocus(item);
    press(FIRE);
  }

  public static void command(Command command) {
    // The command is delivered as if chosen on the shown screen.
    MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().commandAction(command, current());
  }

  // Paints the shown screen into an image, as the phone would.
  public static Image paint() {
    // 176 x 220, the screen size the tests' memory limits are based on.
    Image screen = Image.createImage(176, 220);
    MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().paint(screen.getGraphics());
    return screen;
  }
}
