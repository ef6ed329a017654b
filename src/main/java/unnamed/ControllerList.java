package unnamed;

public class ControllerList {
  public static int size() { throw new IllegalStateException("Races are not built yet"); }
  public static ControllerList get(int index) { throw new IllegalStateException("Races are not built yet"); }
  public void setView(Collision view) { throw new IllegalStateException("Races are not built yet"); }
  public void recordFinish(int carIndex, int time) { throw new IllegalStateException("Races are not built yet"); }
}
