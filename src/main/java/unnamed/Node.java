/*
 * Holds an integer x and y; equality is by identity.
 */
package unnamed;

public class Node {
  public int x;
  public int y;

  public Node(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
