/*
 * Receives a status message and progress, and looks up localized strings.
 */
package unnamed;

public interface ProgressHandler {
  void setMessage(String message);

  void setProgress(int progress);

  String localize(String key, String value);
}
