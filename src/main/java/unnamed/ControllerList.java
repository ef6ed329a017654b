package unnamed;

import java.util.Vector;

  /**
   * <p>
   * A driver of a race, by start slot, with the standings as it saw them.
   * </p>
   */
public class ControllerList {
  private static ControllerList[] drivers = new ControllerList[0];

  public String name;

  public Collision world;

  public Vector standings = new Vector();

  // its place when its car finished, else 0
  public int place = 0;

  public ControllerList(String name) {
    this.name = name;
  }

  // the drivers of the next race, by start slot
  public static void register(ControllerList[] bySlot) {
    drivers = bySlot;
  }

  public static int size() {
    return drivers.length;
  }

  public static ControllerList get(int index) {
    return drivers[index];
  }

  public void setView(Collision view) {
    world = view;
  }

  // the car of that start slot finished: place, name and time
  public void recordFinish(int carIndex, int time) {
    standings.addElement((standings.size() + 1) + ". " + get(carIndex).name + " " + formatTime(time));
    if (get(carIndex) == this) {
      place = standings.size();
    }
  }

  public static String formatTime(int time) {
    int tenths = time / 100;
    return tenths / 600 + ":" + (tenths / 100 % 6) + (tenths / 10 % 10) + "." + tenths % 10;
  }
}
