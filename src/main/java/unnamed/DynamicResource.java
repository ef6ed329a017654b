package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

  /**
   * <p>
   * A kind of object on a track: its frames in a strip, its shape and what
   * moves it. The kinds are registered by id.
   * </p>
   */
public final class DynamicResource {
  public String resourceName;

  public StaticResourceType resourceClass;

  public int layer;

  private int controllerType;

  public int width;

  public int height;

  public int frameCount;

  // the frame number of the first frame in the strip
  public int firstFrame;

  public int centreX;

  public int centreY;

  public Area shape;

  private static Hashtable byId = new Hashtable();

  private static DynamicResource[] all = new DynamicResource[0];

  public DynamicResource(Area shape, int width, int height, int centreX, int centreY) {
    this.shape = shape;
    this.width = width;
    this.height = height;
    this.centreX = centreX;
    this.centreY = centreY;
  }

  // short n; n x {short id, UTF name, short static id, byte layer, byte controller type,
  // short width, short height, short frame count, short x of the first frame,
  // short centreX, short centreY, byte points, points x (short x, short y)}
  public static void loadTypes(InputStream is) throws IOException {
    byId.clear();
    DataInputStream dis = new DataInputStream(is);
    int count = dis.readShort();
    for (int i = 0; i < count; i++) {
      int id = dis.readShort();
      String name = dis.readUTF();
      StaticResourceType type = StaticResourceType.getById(dis.readShort());
      int layer = dis.readByte();
      int controllerType = dis.readByte();
      int width = dis.readShort();
      int height = dis.readShort();
      int frames = dis.readShort();
      int firstX = dis.readShort();
      Area shape = new Area();
      DynamicResource resource = new DynamicResource(shape, width, height, dis.readShort(), dis.readShort());
      for (int p = dis.readByte(); p > 0; p--) {
        shape.addPoint(dis.readShort(), dis.readShort());
      }
      resource.resourceName = name;
      resource.resourceClass = type;
      resource.layer = layer;
      resource.controllerType = controllerType;
      resource.frameCount = frames;
      resource.firstFrame = firstX / width;
      byId.put(new Integer(id), resource);
    }
    rebuildAll();
  }

  // 0 none, 1 a car, 2 animated
  public int getControllerType() {
    return controllerType;
  }

  public static int count() {
    return all.length;
  }

  public static DynamicResource getById(int id) {
    return (DynamicResource) byId.get(new Integer(id));
  }

  public static DynamicResource[] getAll() {
    return all;
  }

  public static void unregister(DynamicResource resource) {
    for (Enumeration keys = byId.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      if (byId.get(key) == resource) {
        byId.remove(key);
      }
    }
  }

  public static void rebuildAll() {
    all = new DynamicResource[byId.size()];
    int i = 0;
    for (Enumeration e = byId.elements(); e.hasMoreElements();) {
      all[i++] = (DynamicResource) e.nextElement();
    }
  }
}
