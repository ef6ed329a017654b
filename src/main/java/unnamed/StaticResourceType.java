package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

  /**
   * <p>
   * A class of race graphics: a horizontal strip of images in one file.
   * </p>
   */
public final class StaticResourceType {
  public String className;

  public CachedImage picture;

  private static Hashtable typesById = new Hashtable();

  // short n; n x {short id, UTF className, UTF image file}
  public static void loadTypes(InputStream is) throws IOException {
    typesById.clear();
    DataInputStream dis = new DataInputStream(is);
    int count = dis.readShort();
    for (int i = 0; i < count; i++) {
      StaticResourceType type = new StaticResourceType();
      int id = dis.readShort();
      type.className = dis.readUTF();
      type.picture = new CachedImage(dis.readUTF());
      typesById.put(new Integer(id), type);
    }
  }

  public static StaticResourceType getById(int id) {
    return (StaticResourceType) typesById.get(new Integer(id));
  }

  public Image getImage() {
    return picture.getImage();
  }
}
