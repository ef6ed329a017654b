package unnamed;

public final class Area {
  public short X;
  public short Y;

  public void addPoint(int x, int y) { throw new IllegalStateException("Races are not built yet"); }
  public Area getPoint(int index) { throw new IllegalStateException("Races are not built yet"); }
  public boolean contains(int x, int y) { throw new IllegalStateException("Races are not built yet"); }
}
