package unnamed;

public final class Collision {
  public TileMap map;
  public MapLoader cars;

  public NodeGraph getNodes() { throw new IllegalStateException("Races are not built yet"); }
}
