package unnamed;

import dare.mobile.Midlet;

public final class Listener2 extends Form {
  public Listener2(Midlet midlet, Form parent) {
    super(midlet, parent, null, null, null, null, Midlet.getBackground(), "multiplayer.", false, true);
    throw new IllegalStateException("Multiplayer is not built yet");
  }

  public void onReturn() { throw new IllegalStateException("Races are not built yet"); }
  public static void resetGlobals() { throw new IllegalStateException("Races are not built yet"); }
  public void show() { throw new IllegalStateException("Races are not built yet"); }
  public void selectItem(int index) { throw new IllegalStateException("Races are not built yet"); }
  public void setMode(int mode) { throw new IllegalStateException("Races are not built yet"); }
}
