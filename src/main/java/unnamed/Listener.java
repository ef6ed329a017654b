package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Listener extends Canvas {
  public Collision world;
  public RaceController race;
  public boolean raceStarted;

  protected void paint(Graphics g) { throw new IllegalStateException("Races are not built yet"); }
  public void closeRace(boolean finished) { throw new IllegalStateException("Races are not built yet"); }
  public void showStart(long frame) { throw new IllegalStateException("Races are not built yet"); }
  public void startRace() { throw new IllegalStateException("Races are not built yet"); }
  public void setCarControl(int carIndex, int maxThrottle) { throw new IllegalStateException("Races are not built yet"); }
  public void restart(long timestamp) { throw new IllegalStateException("Races are not built yet"); }
  public void pause() { throw new IllegalStateException("Races are not built yet"); }
  public void resume() { throw new IllegalStateException("Races are not built yet"); }
}
