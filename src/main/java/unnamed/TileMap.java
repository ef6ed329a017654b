package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

  /**
   * <p>
   * The ground of a track: a grid of tiles, rows of half a tile apart.
   * </p>
   */
public final class TileMap {
  public int width;

  public int height;

  private ResourceSet[] cells;

  // short width, short height, then each cell's tile row by row; equal tiles are shared
  public TileMap(DataInputStream dis, LoadingScreen facade) throws IOException {
    width = dis.readShort();
    height = dis.readShort();
    if (facade != null) {
      facade.setMessage(facade.localize("loading.tilemap", "Loading tiles"));
      facade.setProgress(0);
    }
    cells = new ResourceSet[width * height];
    Vector distinct = new Vector();
    for (int i = 0; i < cells.length; i++) {
      ResourceSet tile = new ResourceSet(dis);
      int known = distinct.indexOf(tile);
      if (known == -1) {
        distinct.addElement(tile);
      } else {
        tile = (ResourceSet) distinct.elementAt(known);
      }
      cells[i] = tile;
      if (facade != null && i % width == 0) {
        facade.setProgress(100 * i / cells.length);
      }
    }
  }

  public boolean isValid(int col, int row) {
    return col >= 0 && row >= 0 && col < width && row < height;
  }

  public ResourceSet getTile(int col, int row) {
    return cells[row * width + col];
  }
}
