/*
 * Directed edge between two nodes, equal when both ends are the same objects.
 */
package unnamed;

public final class Rib {
  private Node source;
  public Node target;

  public Rib(Node from, Node to) {
    source = from;
    target = to;
  }

  public boolean equals(Object obj) {
    Rib other = (Rib) obj;
    return other.source == source && other.target == target;
  }
}
