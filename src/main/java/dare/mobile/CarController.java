package dare.mobile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.CareerStorage;
import unnamed.Collision;
import unnamed.Controller;
import unnamed.ControllerContext;
import unnamed.LocalPlayer;
import unnamed.MapLoader;
import unnamed.Node;
import unnamed.RaceController;

  /**
   * <p>
   * A car: its specification from the garage, and in a race its driving from
   * the control flags (1 left, 2 right, 4 throttle, 8 brake, 16 hand brake).
   * </p>
   */
public class CarController extends Controller {
  public String name;
  public int mass;
  public int power;
  public String accelTime;
  public String motorType;
  public int acceleration;
  public int maxSpeed;
  public int brakes;
  private int handling;
  public int maxTuning;
  public int price;
  public int value;

  public ControllerContext context;
  public Vector checkpoints = new Vector();

  public int tuning = 0;
  public int control = 0;
  // how far the throttle may go, in percent: 0 until the race starts
  public int maxThrottle = 0;
  public double speed = 0;
  private double heading;

  public int lap = 0;
  public int lapLimit = 0;
  public int splitTime = 0;
  public long splitShownUntil = 0;
  public boolean finished = false;

  private double startX;
  private double startY;
  private int startHeading;
  private int serverFrame;

  // Reads the car's specification from /pkgs/cars/<name>.
  public void load(String name) throws IOException {
    // The reads follow the file's layout: a UTF name, two ints, two UTF strings, then seven ints.
    // Moving one read misreads every field after it.
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/pkgs/cars/" + name));
    try {
      this.name = in.readUTF();
      mass = in.readInt();
      power = in.readInt();
      accelTime = in.readUTF();
      motorType = in.readUTF();
      acceleration = in.readInt();
      maxSpeed = in.readInt();
      brakes = in.readInt();
      handling = in.readInt();
      maxTuning = in.readInt();
      price = in.readInt();
      value = in.readInt();
    } finally {
      in.close();
    }
  }

  public int getHandling() {
    return handling;
  }

  public double getSpeed() {
    return speed;
  }

  public void attach(ControllerContext context, int index) {
    // Only a new context resets the start place and heading. Attaching the same context again
    // keeps the heading the car has steered to.
    if (this.context != context) {
      heading = context.heading;
      startHeading = context.heading;
      startX = context.exactX;
      startY = context.exactY;
    }
    this.context = context;
  }

  // One step of 1/20 s: speeds in pixels a step, the heading in degrees, clockwise.
  public void update(MapLoader loader) {
    if (!(context.getControllerList() instanceof LocalPlayer) && !checkpoints.isEmpty()) {
      steerTo((Node) checkpoints.elementAt(0));
    }
    // A tuned top speed of 80 gives 10 pixels a step.
    double top = CareerStorage.getTunedStat(maxSpeed, tuning) / 8.0;
    double accel = CareerStorage.getTunedStat(acceleration, tuning) / 400.0;
    double turn = CareerStorage.getTunedStat(handling, tuning) / 15.0;
    if ((control & 4) != 0 && maxThrottle > 0) {
      // The throttle percentage scales both the gain and the ceiling: with a top of 10 and
      // maxThrottle 50, speed stops at 5. With maxThrottle 0 the throttle and the brake do
      // nothing.
      speed = Math.min(speed + accel * maxThrottle / 100, top * maxThrottle / 100);
    } else if ((control & 8) != 0 && maxThrottle > 0) {
      // Braking while going forward stops at 0. Holding the brake after that reverses the car,
      // down to a third of the top speed.
      speed = speed > 0 ? Math.max(0, speed - CareerStorage.getTunedStat(brakes, tuning) / 200.0)
          : Math.max(speed - accel / 2, -top / 3);
    } else {
      // A coasting car loses 3% of its speed every step.
      speed *= 0.97;
    }
    if ((control & 16) != 0) {
      speed *= 0.92;
      turn *= 1.5;
    }
    // Below 0.2 pixels a step the car cannot turn. In reverse the steering is mirrored.
    if (Math.abs(speed) > 0.2) {
      int steer = ((control & 2) != 0 ? 1 : 0) - ((control & 1) != 0 ? 1 : 0);
      heading += steer * turn * (speed > 0 ? 1 : -1);
    }
    double rad = Math.toRadians(heading);
    // The y motion is halved, and steerTo doubles dy to undo this.
    context.setOffset(context.exactX + speed * Math.cos(rad), context.exactY + speed * Math.sin(rad) / 2);
    // The heading stays a double, so turns smaller than a degree still add up.
    context.setHeading((int) Math.floor(heading + 0.5));
  }

  // A car that no human drives heads for its next checkpoint at full throttle.
  private void steerTo(Node node) {
    double dx = node.x - context.getCenterX();
    double dy = (node.y - context.getCenterY()) * 2;
    double cos = Math.cos(Math.toRadians(heading));
    double sin = Math.sin(Math.toRadians(heading));
    // the node's side of the heading (CLDC has no atan2): right when positive; no dead zone behind
    double cross = cos * dy - sin * dx;
    boolean ahead = cos * dx + sin * dy > 0;
    double dead = ahead ? Math.sin(Math.toRadians(5)) * Math.sqrt(dx * dx + dy * dy) : 0;
    // A finished car drops every control and coasts to a stop.
    control = finished ? 0 : 4 | (cross >= dead ? 2 : 0) | (cross < -dead ? 1 : 0);
  }

  public void passCheckpoint(RaceController race, Node node) {
    // The list is replaced with the checkpoints reachable from the one just passed. Element 0
    // becomes the next target.
    checkpoints.removeAllElements();
    race.collectReachable(node, true, checkpoints);
  }

  public void setLap(int lap, int lapLimit) {
    this.lap = lap;
    this.lapLimit = lapLimit;
  }

  // behind the first car at the last checkpoint, in ms (0: the first there)
  public void setSplitTime(int time) {
    splitTime = time;
  }

  public void showSplitTime() {
    splitShownUntil = System.currentTimeMillis() + 2000;
  }

  public void finish() {
    finished = true;
    // With maxThrottle 0, update ignores the brake as well, so the car only coasts.
    maxThrottle = 0;
  }
  // the state of a car that the race server moves
  public void setState(int frame, int speedDownUntil, int steerUntil) {
    serverFrame = frame;
  }

  public void setThrottle(int throttle, int control) {
    // A throttle of 100 gives 1 pixel a step.
    speed = throttle / 100.0;
    this.control = control;
  }

  public void setSteering(int gear, int heading, int z) {
    this.heading = heading;
  }

  // the car stands where the server put it; its frame is the server's
  public void applyRace(double previousSpeed, Collision world) {
    context.setFrame(serverFrame);
  }

  public void attachRace(RaceController race, Node node) {
    passCheckpoint(race, node);
  }

  // back on its start place, as before the race
  public void restart() {
    // maxThrottle is left as it is, and startRace sets it again.
    context.setOffset(startX, startY);
    heading = startHeading;
    context.setHeading(startHeading);
    speed = 0;
    control = 0;
    lap = 0;
    finished = false;
  }
}
