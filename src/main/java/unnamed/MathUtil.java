package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MathUtil {

  public static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
  }

  public static int round(double v) {
    return (int) Math.floor(v + 0.5);
  }

  public static int toInt(double v) {
    return (int) v;
  }

  public static int sign(int v) {
    return v > 0 ? 1 : (v < 0 ? -1 : 0);
  }

  public static boolean overlaps(ControllerContext a, ControllerContext b) {
    throw new IllegalStateException("Collisions come with the race");
  }

  public static void resolve(ControllerContext moving, ControllerContext other, Collision view) {
    throw new IllegalStateException("Collisions come with the race");
  }

  public static int compareDrawOrder(ControllerContext a, ControllerContext b) {
    throw new IllegalStateException("Drawing order comes with the race");
  }
}
