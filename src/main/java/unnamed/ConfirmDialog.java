package unnamed;

public final class ConfirmDialog {
  public static boolean ask(Form owner, String message, String title, String ok, String cancel, CachedImage background) {
    throw new IllegalStateException("Not built yet");
  }
}
