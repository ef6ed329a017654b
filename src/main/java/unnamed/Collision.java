package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

  /**
   * <p>
   * The world of a race: the track's node graph, its tile map and the objects
   * on it.
   * </p>
   */
public final class Collision {
  public TileMap map;

  public MapLoader cars;

  private NodeGraph nodes;

  // reads the node graph and the tile map; the objects follow in the stream
  public Collision(DataInputStream dis, LoadingScreen facade) throws IOException {
    nodes = new NodeGraph(dis, facade);
    map = new TileMap(dis, facade);
  }

  public NodeGraph getNodes() {
    return nodes;
  }
}
