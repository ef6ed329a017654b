package unnamed;

public final class TileMap {
  public int width;
  public int height;

  public boolean isValid(int col, int row) { throw new IllegalStateException("Races are not built yet"); }
  public ResourceSet getTile(int col, int row) { throw new IllegalStateException("Races are not built yet"); }
}
