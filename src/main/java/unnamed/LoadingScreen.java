/*
 * Full-screen loading canvas that draws a centred backdrop and a localized caption. It also shows
 * an optional status message and, while both a progress value and a message are set, a progress
 * bar. Loaders call setMessage and setProgress as work advances, and each change repaints.
 * finishLoading releases the backdrop image.
 */
package unnamed;

import dare.mobile.Midlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Canvas implements ProgressHandler {

  /**
   * -1 means no progress is known; paint hides the bar while it holds.
   */
  private int progress = -1;

  private TextBuffer message;

  public CachedImage backdrop;

  private GameFont menuFont;

  private GameFont smallFont;

  private TextBuffer loadingText;

  /**
   * Stays null when the localization resources fail to load, and localize then returns the
   * supplied default text.
   */
  private Localization localizer = null;

  public LoadingScreen(CachedImage backdrop, String message) {
    menuFont = Midlet.getMenuFont();
    smallFont = Midlet.getSmallFont();
    setFullScreenMode(true);
    setMessage(message);
    this.backdrop = backdrop;
    try {
      localizer = new Localization("loading.");
    } catch (IOException e) {
      Log.error("Localization error at loading screen", e);
    }

    loadingText = new TextBuffer(localize("loading.wait", "LOADING..."));

    this.backdrop.getImage();
  }

  public final void setMessage(String message) {
    this.message = message != null ? new TextBuffer(message) : null;
    repaint();
  }

  public final void paint(Graphics g) {
    g.drawImage(backdrop.getImage(), getWidth() / 2, getHeight() / 2,
        Graphics.HCENTER | Graphics.VCENTER);

    int offset = smallFont.height + 4;
    int offset2 = menuFont.height + 4;
    int progressWidth = getWidth() - 8;
    // The bar sits two small-font lines above the bottom edge. The caption goes one menu-font line
    // above the bar, and the message just below the bar's top.
    int progressY = getHeight() - 2 * offset;
    if (progress != -1 && message != null) {
      int progressX = (getWidth() - progressWidth) / 2;
      g.setColor(0xffffff);
      g.fillRect(progressX, progressY, progressWidth, offset);
      g.setColor(0x999999);
      // Progress is a percentage of the track: on a 240-pixel-wide screen the track is 232 wide,
      // and progress 50 fills 50*232/100 = 116 pixels.
      int progressFillWidth = progress * progressWidth / 100;
      g.fillRect(progressX, progressY, progressFillWidth, offset);
    }

    Painter.drawItem(loadingText, menuFont, g, (getWidth() - menuFont
        .width(loadingText))
        / 2, progressY - offset2, Graphics.HCENTER | Graphics.VCENTER);

    if (message != null) {
      Painter.drawItem(message, smallFont, g, (getWidth() - smallFont
          .width(message))
          / 2, progressY + 2, 0);
    }
  }

  public final void setProgress(int progress) {
    // An unchanged value causes no repaint.
    if (this.progress != progress) {
      this.progress = progress;
      repaint();
    }
  }

  public final String localize(String key, String value) {
    if (localizer != null) {
      return localizer.getString(key, value);
    } else {
      return value;
    }
  }

  public final void finishLoading() {
    if (backdrop != null) {
      backdrop.release();
    }
  }
}
