package unnamed;

import dare.mobile.CarController;

import javax.microedition.lcdui.Canvas;

  /**
   * <p>
   * The driver on this phone: its keys steer its car.
   * </p>
   */
public class LocalPlayer extends ControllerList {

  public LocalPlayer(String name) {
    super(name);
  }

  /**
   * Returns the index-th car steered by this player, counting only its own cars, or null if it has
   * fewer.
   */
  public Controller getCar(int index) {
    CarController[] cars = world.cars.cars;
    for (int i = 0; i < cars.length; i++) {
      if (cars[i].context.getControllerList() == this && index-- == 0) {
        return cars[i];
      }
    }
    return null;
  }

  /**
   * Expects this player to have a car; the key's flag joins the ones already held.
   */
  public void setControl(int keyCode) {
    ((CarController) getCar(0)).control |= flagOf(keyCode);
  }

  /**
   * Clears just this key's flag, so other keys still held keep acting.
   */
  public void dispatchKeyReleased(int keyCode) {
    ((CarController) getCar(0)).control &= ~flagOf(keyCode);
  }

  // the keys as RemoteSession maps them: 1 left, 2 right, 4 throttle, 8 brake, 16 hand brake
  private static int flagOf(int keyCode) {
    // Each flag has an arrow code and a number key. Any other key gives 0, so pressing or
    // releasing it changes nothing.
    switch (keyCode) {
      case -3:
      case Canvas.KEY_NUM2:
        return 1;
      case -4:
      case Canvas.KEY_NUM3:
        return 2;
      case -1:
      case Canvas.KEY_NUM4:
        return 4;
      case -2:
      case Canvas.KEY_NUM7:
        return 8;
      case Canvas.KEY_STAR:
        return 16;
    }
    return 0;
  }
}
