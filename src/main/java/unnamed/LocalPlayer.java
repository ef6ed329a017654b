package unnamed;

public class LocalPlayer extends ControllerList {
  public LocalPlayer(String name) {
  }

  public Controller getCar(int index) { throw new IllegalStateException("Races are not built yet"); }
  public void setControl(int keyCode) { throw new IllegalStateException("Races are not built yet"); }
  public void dispatchKeyReleased(int keyCode) { throw new IllegalStateException("Races are not built yet"); }
  public void close() { throw new IllegalStateException("Races are not built yet"); }
}
