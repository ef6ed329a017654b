package unnamed;

import dare.mobile.Midlet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

  /**
   * <p>
   * A menu screen: a title or logo, items with the focus, a ticker and the two
   * soft keys, on a background image. Its life cycle: init() builds the items,
   * loadResources() lays them out and shows the form, refresh() lays them out
   * again, hide() frees the images for the next screen.
   * </p>
   */
public class Form extends Screen {
  /**
   * All forms share one Timer, and each shown form schedules its own task on it.
   */
  private static Timer timer = new Timer();

  public MIDlet midlet;

  public Form parentForm;

  private String title;

  private CachedImage logo;

  private String confirmLabel;

  private String cancelLabel;

  public CachedImage backgroundImage;

  public boolean loaded = false;

  public int focusIndex = -1;

  private GameFont itemFont = Midlet.getMenuFont();

  private TextBuffer ticker;

  private int tickerX = 0;

  private TimerTask tickTask;

  private int contentHeight = 0;

  public Form(MIDlet midlet, Form parentForm, String title, CachedImage logo,
      String confirmLabel, String cancelLabel, CachedImage background,
      String prefix, boolean unused1, boolean unused2) {
    setFullScreenMode(true);
    this.midlet = midlet;
    this.parentForm = parentForm;
    this.title = title;
    this.logo = logo;
    this.backgroundImage = background;
    if (prefix != null) {
      try {
        localization = new Localization(prefix);
      } catch (IOException e) {
        Log.error("Localization error at form " + prefix, e);
      }
    }
    // no label given: the soft keys select and go back
    this.confirmLabel = confirmLabel != null ? confirmLabel : getString(".select", "Select");
    this.cancelLabel = cancelLabel != null ? cancelLabel : getString(".back", "Back");
  }

  public final String localize(String key, String defaultText) {
    return getString(key, defaultText);
  }

  public void init() {
    buildMenu();
  }

  public void buildMenu() {
  }

  public void loadResources() {
    // The images load and the items are laid out before the form is shown.
    if (backgroundImage != null) {
      backgroundImage.getImage();
    }
    if (logo != null) {
      logo.getImage();
    }
    layoutItems();
    Midlet.show(this);
    // paint draws nothing until this flag is set, so it comes after the images are loaded.
    loaded = true;
    restoreSelection();
    onStart();
  }

  public void restoreSelection() {
    refresh();
  }

  public void onStart() {
  }

  public void refresh() {
    layoutItems();
    Midlet.show(this);
    repaint();
  }

  public void hide() {
    // The flag is cleared before the images are released, so paint does not use them.
    loaded = false;
    dispose();
    for (int i = 0; i < items.size(); i++) {
      getItem(i).onHide();
    }
  }

  public void dispose() {
    if (backgroundImage != null) {
      backgroundImage.release();
    }
    if (logo != null) {
      logo.release();
    }
    for (int i = 0; i < items.size(); i++) {
      getItem(i).release();
    }
  }

  private void layoutItems() {
    for (int i = 0; i < items.size(); i++) {
      getItem(i).layout();
    }
    placeItems();
  }

  // the items one below the other, as high as they are now
  private void placeItems() {
    int y = 0;
    for (int i = 0; i < items.size(); i++) {
      Component item = getItem(i);
      item.baseY = y;
      y += item.getHeight();
    }
    // clampScroll uses this height.
    contentHeight = y;
  }

  public final Component getItem(int index) {
    return (Component) items.elementAt(index);
  }

  public final void addItem(Component item) {
    // The item takes the form's current font. setFont later changes the font of every item.
    item.owner = this;
    item.font = itemFont;
    items.addElement(item);
  }

  public final void setFont(GameFont font, boolean unused) {
    itemFont = font;
    for (int i = 0; i < items.size(); i++) {
      getItem(i).font = font;
    }
  }

  public final void setItemAlign(int normalStyle, int focusedStyle) {
    for (int i = 0; i < items.size(); i++) {
      getItem(i).setAlign(normalStyle, focusedStyle);
    }
  }

  public final void setTitle(String title, CachedImage logo, boolean unused) {
    this.title = title;
    this.logo = logo;
  }

  public final void setConfirmLabel(String label) {
    confirmLabel = label;
  }

  public final void setCancelLabel(String label) {
    cancelLabel = label;
  }

  public final void setTicker(TextBuffer text, boolean restart) {
    ticker = text;
    if (restart) {
      // The ticker starts just beyond the right edge.
      tickerX = getWidth();
    }
  }

  public final void setTicker(TextBuffer text) {
    setTicker(text, true);
  }

  public final void setTicker(String text) {
    setTicker(text != null ? new TextBuffer(text) : null, true);
  }

  public final void setTickerText(TextBuffer text, boolean restart) {
    // Unlike setTicker, a null text keeps the old ticker.
    if (text != null) {
      ticker = text;
    }
    if (restart) {
      tickerX = getWidth();
    }
  }

  public final void requestRepaint() {
    repaint();
  }

  // Moves the focus to the item; -1 takes it away and empties the form for a new set of items.
  public final void setFocus(int index) {
    if (focusIndex >= 0 && focusIndex < items.size()) {
      getItem(focusIndex).setSelected(false);
    }
    if (index == -1) {
      // Emptying the items here means the next items start a fresh form.
      items.removeAllElements();
    }
    focusIndex = index;
    // An index out of range is stored as it is, and no item gets the focus.
    if (index < 0 || index >= items.size()) {
      return;
    }
    // The items are placed before and after the selection, because the selection may change the
    // item's height.
    placeItems();
    Component item = getItem(index);
    item.setSelected(true);
    placeItems();
    tickerX = getWidth();
    int view = viewBottom() - layoutHeight();
    // The scroll follows the focused item. With scrollY 0, a view of 100, and an item at 90 that
    // is 20 high, scrollY becomes 10.
    if (item.baseY < scrollY) {
      scrollY = item.baseY;
    } else if (item.baseY + item.getHeight() > scrollY + view) {
      scrollY = item.baseY + item.getHeight() - view;
    }
    repaint();
  }

  // the focused item's ticker first, then the form's
  private TextBuffer shownTicker() {
    if (focusIndex >= 0 && focusIndex < items.size() && getItem(focusIndex) instanceof ListPanel) {
      TextBuffer itemTicker = ((ListPanel) getItem(focusIndex)).ticker;
      if (itemTicker != null) {
        return itemTicker;
      }
    }
    return ticker;
  }

  private int barHeight() {
    return Midlet.getSmallFont().height + 2;
  }

  // the bottom of the items: above the ticker and the soft keys
  final int viewBottom() {
    // Two bars are kept free: the ticker and the soft key labels.
    return getHeight() - 2 * barHeight();
  }

  // keeps the scrolling between the first item and the last
  final void clampScroll() {
    int view = viewBottom() - layoutHeight();
    // When the items are shorter than the view this goes negative, and the next check sets it to
    // 0.
    if (scrollY > contentHeight - view) {
      scrollY = contentHeight - view;
    }
    if (scrollY < 0) {
      scrollY = 0;
    }
  }

  public int layoutHeight() {
    if (logo != null) {
      return logo.getImage().getHeight() + 4;
    }
    return title != null ? itemFont.lineHeight + 4 : 0;
  }

  public void drawCar(Graphics g) {
  }

  public void animateStats() {
  }

  public void paint(Graphics g) {
    if (!loaded) {
      return;
    }
    int w = getWidth();
    int h = getHeight();
    g.setColor(0);
    g.fillRect(0, 0, w, h);
    if (backgroundImage != null) {
      g.drawImage(backgroundImage.getImage(), w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    drawCar(g);
    if (logo != null) {
      g.drawImage(logo.getImage(), w / 2, 2, Graphics.HCENTER | Graphics.TOP);
    } else if (title != null) {
      TextBuffer text = new TextBuffer(title);
      Painter.drawItem(text, itemFont, g, (w - itemFont.width(text)) / 2, 2, 3);
    }

    int top = layoutHeight();
    int bottom = viewBottom();
    // The scroll is clamped on every paint, so a change in layout cannot leave it past the end.
    clampScroll();
    for (int i = 0; i < items.size(); i++) {
      // The clip is set again before each item, in case an item's paint changed it.
      g.setClip(0, top, w, bottom - top);
      getItem(i).paint(g, top - scrollY);
    }
    g.setClip(0, 0, w, h);

    GameFont small = Midlet.getSmallFont();
    int bar = barHeight();
    g.setColor(0);
    g.fillRect(0, h - 2 * bar, w, 2 * bar);
    TextBuffer text = shownTicker();
    if (text != null) {
      Painter.drawItem(text, small, g, tickerX, h - 2 * bar + 1, 3);
    }
    if (confirmLabel != null && confirmLabel.length() > 0) {
      Painter.drawItem(new TextBuffer(confirmLabel), small, g, 2, h - bar + 1, 3);
    }
    if (cancelLabel != null && cancelLabel.length() > 0) {
      TextBuffer label = new TextBuffer(cancelLabel);
      Painter.drawItem(label, small, g, w - 2 - small.width(label), h - bar + 1, 3);
    }
  }

  protected void showNotify() {
    tickTask = new TimerTask() {
      public void run() {
        tick();
      }
    };
    // The task runs every 100 ms while the form is shown. hideNotify cancels it.
    timer.schedule(tickTask, 100, 100);
  }

  protected void hideNotify() {
    if (tickTask != null) {
      tickTask.cancel();
    }
  }

  private void tick() {
    TextBuffer text = shownTicker();
    if (text != null) {
      tickerX -= 3;
      // The ticker moves 3 pixels a tick and starts again at the right once it is wholly off the
      // left.
      if (tickerX < -Midlet.getSmallFont().width(text)) {
        tickerX = getWidth();
      }
    }
    animateStats();
    if (focusIndex >= 0 && focusIndex < items.size()) {
      // The focused item's onEnter runs on every tick, not only once.
      getItem(focusIndex).onEnter();
    }
    repaint();
  }

  public void keyPressed(int key) {
    if (key == CareerStorage.leftSoftKey) {
      // A null or empty label turns that soft key off.
      if (confirmLabel != null && confirmLabel.length() > 0) {
        confirm();
      }
    } else if (key == CareerStorage.rightSoftKey) {
      if (cancelLabel != null && cancelLabel.length() > 0) {
        finish();
      }
    } else if (key == CareerStorage.backKey) {
      onBackPressed();
    } else {
      int action = getGameAction(key);
      int count = items.size();
      if (action == Canvas.UP && count > 0) {
        // UP and DOWN wrap around. With no focus, UP goes to the last item and DOWN to the first.
        setFocus(focusIndex > 0 ? focusIndex - 1 : count - 1);
      } else if (action == Canvas.DOWN && count > 0) {
        setFocus(focusIndex < count - 1 ? focusIndex + 1 : 0);
      } else if (focusIndex >= 0 && focusIndex < count) {
        getItem(focusIndex).handleKey(action);
      }
    }
    repaint();
  }

  public void confirm() {
    if (focusIndex >= 0 && focusIndex < items.size()) {
      getItem(focusIndex).handleKey(Canvas.FIRE);
    }
  }

  public void finish() {
    goBack();
  }

  public void goBack() {
    if (parentForm != null) {
      // Going back reloads the parent. This form's images are not released here.
      parentForm.loadResources();
    }
  }

  public void onBackPressed() {
    finish();
  }
}
