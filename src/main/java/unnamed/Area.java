package unnamed;

import java.util.Vector;

  /**
   * <p>
   * A polygon; each of its points is an Area too, with X and Y set.
   * </p>
   */
public final class Area {
  public short X;

  public short Y;

  Vector points = new Vector();

  public void addPoint(int x, int y) {
    Area point = new Area();
    point.X = (short) x;
    point.Y = (short) y;
    points.addElement(point);
  }

  public Area getPoint(int index) {
    return (Area) points.elementAt(index);
  }

  // even-odd rule: a ray to the right crosses the edges an odd number of times
  public boolean contains(int x, int y) {
    boolean inside = false;
    int n = points.size();
    for (int i = 0, j = n - 1; i < n; j = i++) {
      Area a = getPoint(i);
      Area b = getPoint(j);
      if ((a.Y > y) != (b.Y > y) && x < a.X + (b.X - a.X) * (y - a.Y) / (double) (b.Y - a.Y)) {
        inside = !inside;
      }
    }
    return inside;
  }
}
