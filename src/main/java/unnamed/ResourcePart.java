package unnamed;

public final class ResourcePart {
  public ResourcePart(StaticResourceType2 type, boolean flipH, boolean flipV) { throw new IllegalStateException("Races are not built yet"); }
}
