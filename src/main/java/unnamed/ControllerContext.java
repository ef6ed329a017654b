package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ControllerContext {
  public DynamicResource resource;
  public Controller controller;
  public int priority;
  public short savedFrame;
  public int x;
  public int y;

  public ControllerContext(DataInputStream in, MapLoader loader, int index, boolean regulated) throws IOException {
    throw new IllegalStateException("Races are not built yet");
  }

  public ControllerContext(DynamicResource resource, boolean b2, boolean b3, MapLoader loader) {
    throw new IllegalStateException("Races are not built yet");
  }

  public boolean matchesIndex(int index) { throw new IllegalStateException("Races are not built yet"); }
  public ControllerList getControllerList() { throw new IllegalStateException("Races are not built yet"); }
  public void attachResource(DynamicResource resource, MapLoader loader, int index, int tuning, int laps) { throw new IllegalStateException("Races are not built yet"); }
  public int getFrameCount() { throw new IllegalStateException("Races are not built yet"); }
  public void setFrame(int frame) { throw new IllegalStateException("Races are not built yet"); }
  public void refresh() { throw new IllegalStateException("Races are not built yet"); }
  public void restoreFrame(int frame) { throw new IllegalStateException("Races are not built yet"); }
  public void setOffset(double x, double y) { throw new IllegalStateException("Races are not built yet"); }
  public void updateCollision(Collision view) { throw new IllegalStateException("Races are not built yet"); }
  public void attachView(Collision view) { throw new IllegalStateException("Races are not built yet"); }
  public void tick() { throw new IllegalStateException("Races are not built yet"); }
  public void setPriority(int priority) { throw new IllegalStateException("Races are not built yet"); }
  public int getCenterX() { throw new IllegalStateException("Races are not built yet"); }
  public int getCenterY() { throw new IllegalStateException("Races are not built yet"); }
  public int getWidth() { throw new IllegalStateException("Races are not built yet"); }
  public int getHeight() { throw new IllegalStateException("Races are not built yet"); }
  public void setHeading(int heading) { throw new IllegalStateException("Races are not built yet"); }
  public void setPosition(int x, int y) { throw new IllegalStateException("Races are not built yet"); }
}
