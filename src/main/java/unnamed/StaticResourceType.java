package unnamed;

import javax.microedition.lcdui.Image;

public final class StaticResourceType {
  public String className;

  public static StaticResourceType getById(int id) { throw new IllegalStateException("Races are not built yet"); }
  public Image getImage() { throw new IllegalStateException("Races are not built yet"); }
}
