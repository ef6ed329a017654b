package dare.mobile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Collision;
import unnamed.Controller;
import unnamed.ControllerContext;
import unnamed.Node;
import unnamed.RaceController;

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
  public int baseSpeed;

  public ControllerContext context;
  public Vector checkpoints = new Vector();

  // Reads the car's specification from /pkgs/cars/<name>.
  public void load(String name) throws IOException {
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
      baseSpeed = in.readInt();
    } finally {
      in.close();
    }
  }

  public int getHandling() {
    return handling;
  }

  public void passCheckpoint(RaceController race, Node node) { throw new IllegalStateException("Races are not built yet"); }
  public void setLap(int lap, int lapLimit) { throw new IllegalStateException("Races are not built yet"); }
  public void setSplitTime(int time) { throw new IllegalStateException("Races are not built yet"); }
  public void showSplitTime() { throw new IllegalStateException("Races are not built yet"); }
  public void finish() { throw new IllegalStateException("Races are not built yet"); }
  public void setState(int frame, int speedDownUntil, int steerUntil) { throw new IllegalStateException("Races are not built yet"); }
  public void setThrottle(int throttle, int control) { throw new IllegalStateException("Races are not built yet"); }
  public void setSteering(int gear, int heading, int z) { throw new IllegalStateException("Races are not built yet"); }
  public void applyRace(double speed, Collision world) { throw new IllegalStateException("Races are not built yet"); }
  public void attachRace(RaceController race, Node node) { throw new IllegalStateException("Races are not built yet"); }
}
