package unnamed;

  /**
   * <p>
   * One layer of a map tile: a tile type, maybe flipped.
   * </p>
   */
public final class ResourcePart {
  public StaticResourceType2 type;

  public boolean flipH;

  public boolean flipV;

  public ResourcePart(StaticResourceType2 type, boolean flipH, boolean flipV) {
    this.type = type;
    this.flipH = flipH;
    this.flipV = flipV;
  }

  public boolean equals(Object obj) {
    ResourcePart other = (ResourcePart) obj;
    return type.equals(other.type) && flipH == other.flipH && flipV == other.flipV;
  }
}
