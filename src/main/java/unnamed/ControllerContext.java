package unnamed;

import dare.mobile.CarController;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

  /**
   * <p>
   * An object on the track: its kind, where it stands, its frame, its shape
   * there and what moves it.
   * </p>
   */
public class ControllerContext {
  public DynamicResource resource;

  public Controller controller;

  // below -1 ground marks, -1 solid things and cars, 0..99 other things, 100 and up drawn last
  public int priority = -1;

  public short frame = 0;

  // the top left corner of its frame
  public int x;

  public int y;

  public double exactX;

  public double exactY;

  public int heading;

  // the tint of its frames (0: as drawn)
  public int colour = 0;

  // its shape where it stands
  Area bounds;

  private ControllerList owner;

  private int routeTag = -1;

  private CachedImage[] frames;

  private int ticks = 0;

  // short type id, short x, short y, byte priority, short heading, byte owner slot, byte route tag
  public ControllerContext(DataInputStream in, MapLoader loader, int index, boolean unused)
      throws IOException {
    // The reads must stay in the order of the record described above.
    int type = in.readShort();
    int px = in.readShort();
    int py = in.readShort();
    priority = in.readByte();
    heading = in.readShort();
    int slot = in.readByte();
    routeTag = in.readByte();
    // A slot outside the registered lists leaves the owner null, and CarController then steers the
    // car itself.
    if (slot >= 0 && slot < ControllerList.size()) {
      owner = ControllerList.get(slot);
    }
    setResource(DynamicResource.getById(type));
    // setResource skips the frames for a null resource, so the check comes after it.
    if (resource == null) {
      throw new IOException("Bad dynamic resource id: " + type);
    }
    setOffset(px, py);
  }

  public ControllerContext(DynamicResource resource, boolean unused1, boolean unused2, MapLoader loader) {
    setResource(resource);
  }

  private void setResource(DynamicResource resource) {
    this.resource = resource;
    if (resource != null) {
      frames = new CachedImage[resource.frameCount];
      for (int i = 0; i < frames.length; i++) {
        frames[i] = new ImageSlice(resource.resourceClass.picture, resource.width, resource.firstFrame + i);
      }
    }
  }

  public boolean matchesIndex(int index) {
    // A route tag of -1 matches every index.
    return routeTag == -1 || routeTag == index;
  }

  public ControllerList getControllerList() {
    return owner;
  }

  // Puts a car of that kind on this place.
  public void attachResource(DynamicResource resource, MapLoader loader, int index, int tuning, int laps)
      throws IOException {
    // The centre is read before the new resource changes the size, so the car keeps the same
    // centre.
    int cx = getCenterX();
    int cy = getCenterY();
    setResource(resource);
    setOffset(cx - resource.centreX, cy - resource.centreY);
    CarController car = new CarController();
    car.load(resource.resourceName);
    car.tuning = tuning;
    car.lapLimit = laps;
    car.attach(this, index);
    controller = car;
    // This runs after setResource, so the frame is chosen from the new frame count.
    setHeading(heading);
  }

  public int getFrameCount() {
    return frames.length;
  }

  public void setFrame(int frame) {
    this.frame = (short) frame;
  }

  // loads the image of the current frame
  public void refresh() {
    frames[frame].getImage(colour);
  }

  public void restoreFrame(int frame) {
    this.frame = (short) frame;
  }

  public void setOffset(double x, double y) {
    exactX = x;
    exactY = y;
    // floor rounds negative values down, so -0.5 gives -1 where a cast would give 0.
    this.x = (int) Math.floor(x);
    this.y = (int) Math.floor(y);
    // The bounds are rebuilt on every move.
    updateCollision(null);
  }

  public void setPosition(int x, int y) {
    setOffset(x, y);
  }

  // the frame of a car shows its heading
  public void setHeading(int heading) {
    this.heading = heading;
    if (resource.getControllerType() == 1 && frames.length > 0) {
      // Adding 180 rounds to the nearest frame: with 16 frames, heading 90 gives (1440 + 180) /
      // 360 = 4. The outer modulo turns negative results positive.
      frame = (short) (((heading * frames.length + 180) / 360 % frames.length + frames.length) % frames.length);
    }
  }

  public void updateCollision(Collision view) {
    bounds = new Area();
    Area shape = resource.shape;
    for (int i = 0; i < shape.points.size(); i++) {
      bounds.addPoint(x + shape.getPoint(i).X, y + shape.getPoint(i).Y);
    }
  }

  public void attachView(Collision view) {
    updateCollision(view);
  }

  // an animated object shows its next frame every fourth step
  public void tick() {
    // Animated objects show their next frame every fourth call. Other objects keep their frame.
    if (resource.getControllerType() == 2 && frames.length > 1 && ++ticks % 4 == 0) {
      frame = (short) ((frame + 1) % frames.length);
    }
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public int getCenterX() {
    return x + resource.centreX;
  }

  public int getCenterY() {
    return y + resource.centreY;
  }

  public int getWidth() {
    return resource.width;
  }

  public int getHeight() {
    return resource.height;
  }

  public void paint(Graphics g) {
    if (frames.length > 0) {
      g.drawImage(frames[frame].getImage(colour), x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
