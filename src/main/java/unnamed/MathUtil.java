/*
 * Helpers for stream copying, rounding and signs, plus collision geometry between two objects'
 * outlines: overlap by edge crossing or containment, pushing one out along the centre line, and
 * draw order by bottom edge.
 */
package unnamed;

import dare.mobile.CarController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MathUtil {

  public static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int n;
    // Copying stops at end of stream, when read returns -1.
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
  }

  public static int round(double v) {
    // Rounds half up: 2.5 gives 3 and -2.5 gives -2.
    return (int) Math.floor(v + 0.5);
  }

  public static int toInt(double v) {
    return (int) v;
  }

  public static int sign(int v) {
    return v > 0 ? 1 : (v < 0 ? -1 : 0);
  }

  // whether the shapes of the two objects, where they stand, cross or hold one another
  public static boolean overlaps(ControllerContext a, ControllerContext b) {
    Area p = a.bounds;
    Area q = b.bounds;
    int n = p.points.size();
    int m = q.points.size();
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < m; j++) {
        if (crosses(p.getPoint(i), p.getPoint((i + 1) % n), q.getPoint(j), q.getPoint((j + 1) % m))) {
          return true;
        }
      }
    }
    // Outlines with no crossing edges may still lie one wholly inside the other, so one vertex of
    // each is tested inside the other outline, which needs at least three points.
    return (m > 2 && n > 0 && q.contains(p.getPoint(0).X, p.getPoint(0).Y))
        || (n > 2 && m > 0 && p.contains(q.getPoint(0).X, q.getPoint(0).Y));
  }

  private static boolean crosses(Area a, Area b, Area c, Area d) {
    // Products of at most zero let touching or collinear ends count; the box checks then reject
    // collinear segments that lie apart on the same line.
    return side(a, b, c) * side(a, b, d) <= 0 && side(c, d, a) * side(c, d, b) <= 0
        && Math.min(a.X, b.X) <= Math.max(c.X, d.X) && Math.min(c.X, d.X) <= Math.max(a.X, b.X)
        && Math.min(a.Y, b.Y) <= Math.max(c.Y, d.Y) && Math.min(c.Y, d.Y) <= Math.max(a.Y, b.Y);
  }

  private static int side(Area a, Area b, Area c) {
    return sign((b.X - a.X) * (c.Y - a.Y) - (b.Y - a.Y) * (c.X - a.X));
  }

  // Pushes the first out of the second, away from its centre; a car stops there.
  public static void resolve(ControllerContext moving, ControllerContext other, Collision view) {
    double dx = moving.getCenterX() - other.getCenterX();
    double dy = moving.getCenterY() - other.getCenterY();
    double length = Math.sqrt(dx * dx + dy * dy);
    // Coincident centres give no direction, so the push goes along positive y.
    if (length == 0) {
      dx = 0;
      dy = 1;
      length = 1;
    }
    // At most 50 one-unit steps, so a deep overlap may remain afterwards.
    for (int i = 0; i < 50 && overlaps(moving, other); i++) {
      moving.setOffset(moving.exactX + dx / length, moving.exactY + dy / length);
    }
    if (moving.controller instanceof CarController) {
      ((CarController) moving.controller).speed = 0;
    }
    SoundManager.addHit(moving);
    SoundManager.vibrateIfPlayer(100, moving);
  }

  // 1 when a stands lower on the screen than b and so is drawn after it
  public static int compareDrawOrder(ControllerContext a, ControllerContext b) {
    return sign(a.y + a.getHeight() - b.y - b.getHeight());
  }
}
