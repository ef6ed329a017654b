/*
 * Base controller whose methods do nothing; speed is always zero.
 */
package unnamed;

public class Controller {
  public double getSpeed() {
    return 0;
  }

  public void attach(ControllerContext context, int index) {
  }

  public void update(MapLoader loader) {
  }
}
