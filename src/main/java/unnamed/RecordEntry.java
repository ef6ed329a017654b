package unnamed;

public final class RecordEntry {
  public String name;
  public int index;
  public NodeGraph properties;
}
