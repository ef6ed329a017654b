package unnamed;

import dare.mobile.Midlet;

  /**
   * <p>
   * Loads the shared race graphics for a network race.
   * </p>
   */
public final class LoadingTask extends Thread {
  private CommandProcessor processor;

  public LoadingTask(CommandProcessor processor) {
    this.processor = processor;
  }

  public void run() {
    try {
      Midlet.loadRaceTypes();
    } catch (Exception e) {
      processor.handleError(e);
    }
  }
}
