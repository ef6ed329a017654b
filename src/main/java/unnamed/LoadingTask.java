package unnamed;

public final class LoadingTask extends Thread {
  public LoadingTask(CommandProcessor processor) { throw new IllegalStateException("Races are not built yet"); }
}
