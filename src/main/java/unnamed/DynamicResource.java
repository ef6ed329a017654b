package unnamed;

public final class DynamicResource {
  public String resourceName;
  public StaticResourceType resourceClass;
  public int layer;

  public DynamicResource(Area shape, int width, int height, int x, int y) { throw new IllegalStateException("Races are not built yet"); }
  public int getControllerType() { throw new IllegalStateException("Races are not built yet"); }
  public static int count() { throw new IllegalStateException("Races are not built yet"); }
  public static DynamicResource getById(int id) { throw new IllegalStateException("Races are not built yet"); }
  public static DynamicResource[] getAll() { throw new IllegalStateException("Races are not built yet"); }
  public static void unregister(DynamicResource resource) { throw new IllegalStateException("Races are not built yet"); }
  public static void rebuildAll() { throw new IllegalStateException("Races are not built yet"); }
}
