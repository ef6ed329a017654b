/*
 * Reads a stack of tile parts from a stream: a one-byte part count, then for each part a flag byte
 * (bit 0 flips it horizontally, bit 1 vertically) and a short type id. The id is resolved through
 * StaticResourceType2, so types must be loaded before any set is read. isPointInside tests a
 * screen point against the diamond outline of a map cell, and equals compares sets part by part.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceSet {
  private ResourcePart[] parts = null;

  /**
   * Four reusable points whose coordinates are overwritten on every isPointInside call.
   */
  private static Area pointBuffer = new Area();

  static {
    for (int i = 0; i < 4; ++i) {
      pointBuffer.addPoint(0, 0);
    }
  }

  public ResourceSet(DataInputStream dis) throws IOException {
    int partCount = dis.read();
    parts = new ResourcePart[partCount];
    for (int i = 0; i < partCount; ++i) {
      int flags = dis.read();
      boolean flipHoz = (flags & 0x01) != 0;
      boolean flipVrt = (flags & 0x02) != 0;
      
      int typeId = dis.readShort();
      StaticResourceType2 partType = StaticResourceType2.getTypeById(typeId);
      if (partType == null) {
        throw new IOException("Bad static resource type id: " + typeId);
      }
      parts[i] = new ResourcePart(partType, flipHoz, flipVrt);
    }
  }

  /**
   * Corners run left, top, right, bottom; e.g. with a 64x32 tile and cell origin (100, 50) they
   * are (100, 66), (132, 50), (164, 66) and (132, 82).
   */
  public boolean isPointInside(int cellX, int cellY, int screenX, int screenY) {
    Area p1 = pointBuffer.getPoint(0);
    Area p2 = pointBuffer.getPoint(1);
    Area p3 = pointBuffer.getPoint(2);
    Area p4 = pointBuffer.getPoint(3);
    p1.X = (short) getCellX(cellX, cellY);
    p1.Y = (short) (getCellY(cellX, cellY) + SoundManager.getTileHeight() / 2);
    p2.X = (short) (getCellX(cellX, cellY) + SoundManager.getTileWidth() / 2);
    p2.Y = (short) (getCellY(cellX, cellY));
    p3.X = (short) (getCellX(cellX, cellY) + SoundManager.getTileWidth());
    p3.Y = (short) (getCellY(cellX, cellY) + SoundManager.getTileHeight() / 2);
    p4.X = (short) (getCellX(cellX, cellY) + SoundManager.getTileWidth() / 2);
    p4.Y = (short) (getCellY(cellX, cellY) + SoundManager.getTileHeight());
    return pointBuffer.contains(screenX, screenY);
  }

  public ResourcePart getPart(int index) {
    return parts[index];
  }

  public int getPartCount() {
    return parts.length;
  }

  public static int getCellX(int cellX, int cellY) {
    return SoundManager.toScreenX(cellX, cellY);
  }

  public static int getCellY(int cellX, int cellY) {
    return SoundManager.toScreenY(cellX, cellY);
  }

  /**
   * Sets are equal when they have the same number of parts and each part matches the one at the
   * same position.
   */
  public boolean equals(Object o) {
    ResourceSet otherSet = (ResourceSet) o;
    if (otherSet.getPartCount() != getPartCount()) {
      return false;
    }
    for (int i = 0; i < getPartCount(); ++i) {
      if (!getPart(i).equals(otherSet.getPart(i))) {
        return false;
      }
    }
    return true;
  }
}
