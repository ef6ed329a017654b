package unnamed;

  /**
   * <p>
   * A question with two answers on the soft keys.
   * </p>
   */
public final class ConfirmDialog extends TextScreen {
  // 0 not answered yet, 1 ok, 2 cancel
  private int answer = 0;

  private ConfirmDialog(Form owner, String message, String title, String ok, String cancel,
      CachedImage background) {
    super(owner, new TextBuffer[] {new TextBuffer(message)}, background, title, cancel, null);
    setConfirmLabel(ok);
  }

  // Shows the question and waits, off the UI thread, until a soft key answers; then the owner shows again.
  public static boolean ask(Form owner, String message, String title, String ok, String cancel,
      CachedImage background) {
    ConfirmDialog dialog = new ConfirmDialog(owner, message, title, ok, cancel, background);
    synchronized (dialog) {
      while (dialog.answer == 0) {
        try {
          dialog.wait();
        } catch (InterruptedException e) {
        }
      }
    }
    owner.refresh();
    return dialog.answer == 1;
  }

  private synchronized void answer(int answer) {
    this.answer = answer;
    notifyAll();
  }

  public final void confirm() {
    answer(1);
  }

  public final void finish() {
    answer(2);
  }
}
