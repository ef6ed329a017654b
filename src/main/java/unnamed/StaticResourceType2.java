/*
 * Describes one tile type and keeps every loaded type in a static table keyed by type id, which
 * ResourceSet uses to resolve its parts. loadTypes reads a short count followed by that many
 * records. Each record is a version byte and a size byte, then a data block parsed with its own
 * DataInputStream. draw cuts a tile-sized region from the resource class's image, starting at
 * drawOffset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class StaticResourceType2 {
  private int version = 1;
  private int typeId = 0;
  private int dataSize = 0;

  public StaticResourceType resourceClass;
  public int count;
  public double scale;
  public int drawOffset;


  private static Hashtable typesById = new Hashtable();
  private static int maxTypeId;

  /**
   * The size is one unsigned byte, so blocks hold 1 to 255 bytes; 0, or -1 at end of stream, is
   * rejected.
   */
  private StaticResourceType2(InputStream source) throws IOException {
    version = source.read();
    dataSize = source.read();
    if (dataSize <= 0) {
      throw new IOException("Can't read static resource type: bad data size field");
    }
    byte[] dataBlock = new byte[dataSize];
    int bytesRead = 0;
    int left = dataSize;
    // A single read may return fewer bytes than asked, so it loops until the whole block is
    // filled.
    do {
      int result = source.read(dataBlock, bytesRead, left);
      left -= result;
      bytesRead += result;
    } while (left > 0);
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dataBlock));
    typeId = dis.readShort();
    // maxTypeId tracks the largest id seen across all records loaded.
    if (typeId > maxTypeId) {
      maxTypeId = typeId;
    }
    short resourceId = dis.readShort();
    resourceClass = StaticResourceType.getById(resourceId);
    if (resourceClass == null) {
      throw new IOException("Bad static resource class id (" + resourceId + ")");
    }
    // Skip unused fields
    dis.readUTF();
    dis.readShort();
    dis.readShort();
    dis.read();
    dis.read();
    // Stored in tenths with a floor of 1.0; e.g. 15 gives 1.5 and 5 is raised to 1.0.
    scale = dis.read() / 10.0;
    if (scale < 1.0) {
      scale = 1.0;
    }
    count = dis.read();
    // read() returns -1 at the end of the block, which is clamped to 0.
    if (count < 0) {
      count = 0;
    }
    // Scaled by the global scale and truncated; e.g. 128 at scale 1.5 gives 192.
    drawOffset = (int) (dis.readInt() * SoundManager.getScale().doubleValue());
    if (version > 1) {
      return;
    }
    dis.close();
  }

  public String toString() {
    return "Resource type #" + typeId + " of class " + resourceClass;
  }

  public static StaticResourceType2 getTypeById(int typeId) {
    return (StaticResourceType2) typesById.get(new Integer(typeId));
  }

  /**
   * Clears earlier types first; a duplicate id aborts with an IOException and leaves only the
   * types read before it. Progress is i/typeCount as a percentage, e.g. 25 of 50 gives 50, and the
   * loop never runs when the count is 0, so no division by zero occurs.
   */
  public static void loadTypes(InputStream is, ProgressHandler handler) throws IOException {
    typesById.clear();
    DataInputStream dis = new DataInputStream(is);
    if (handler != null) {
      handler.setMessage(handler.localize("loading.staticrestypes", "Loading tiles"));
      handler.setProgress(0);
    }
    int typeCount = dis.readShort();
    for (int i = 0; i < typeCount; ++i) {
      StaticResourceType2 tile = new StaticResourceType2(dis);
      if (typesById.put(new Integer(tile.typeId), tile) != null) {
        throw new IOException("Bad static resource type id - already used (" + tile.typeId + ")");
      }
      if (handler != null) {
        handler.setProgress((100 * i) / typeCount);
      }
    }
    if (handler != null) {
      handler.setProgress(100);
    }
  }

  public static int getTypeCount() {
    return typesById.size();
  }

  /**
   * flags is passed to drawRegion as the transform; the source region is one tile wide and high,
   * taken at x = drawOffset, y = 0.
   */
  public final void draw(Graphics g, int x, int y, int flags) {
    g.drawRegion(resourceClass.getImage(), drawOffset, 0,
        SoundManager.getTileWidth(), SoundManager.getTileHeight(),
        flags, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Types compare equal by type id alone.
   */
  public boolean equals(Object obj) {
    if (typeId == ((StaticResourceType2) obj).typeId) {
      return true;
    } else {
      return false;
    }
  }

  public static void clearTypes() {
    typesById.clear();
  }
}
