/*
 * Opens training from item 3 of the game menu and drives a one-car race: the track list, taking a
 * car, the driving keys, stopping at a rock and at the map's edge, checkpoints and laps up to the
 * results, and pause. Other tests check polygon containment, tile picking, throttle physics,
 * collision resolving, node graphs, lap and split rules and the map loader directly, some on the
 * running race's world while it is paused. The race screen is kept in a static field: b starts the
 * race used up to f, and g starts a second one.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dare.mobile.CarController;
import dare.mobile.Midlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingTest {
  /**
   * Set by startRace and used by the tests after it.
   */
  private static Listener race;

  @BeforeClass
  public static void openTraining() throws Exception {
    Phone.startAtMainMenu();
    Phone.openGameMenuItem(3);
  }

  // a private field of a card, whatever subclass the card is
  static Object field(Object owner, String name) throws Exception {
    // The field is looked up on RaceCard itself, because getDeclaredField on a subclass does not
    // find fields declared in RaceCard.
    java.lang.reflect.Field f = RaceCard.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  private static CarController car() {
    // Training has one car, in slot 0.
    return race.world.cars.cars[0];
  }

  /**
   * Presses and releases on this thread while the race keeps running, so the key acts for about
   * the given time.
   */
  private static void hold(int key, long millis) throws Exception {
    race.keyPressed(key);
    Thread.sleep(millis);
    race.keyReleased(key);
  }

  // the car's centre on the node; waits until the race has seen it there
  private static void visit(Node node) throws Exception {
    ControllerContext context = car().context;
    // Subtracting the resource's centreX and centreY from the node's coordinates gives the offset
    // that puts that centre on the node.
    context.setOffset(node.x - context.resource.centreX, node.y - context.resource.centreY);
    Thread.sleep(200);
  }

  private static Listener startRace() throws Exception {
    // The garage opens in mode 4. RIGHT then SOFT1 leaves the garage shown, so that car is not
    // taken; LEFT back and SOFT1 start the race, with up to 5 s allowed for it to begin.
    Phone.press(Phone.FIRE);
    GarageScreen garage = (GarageScreen) Phone.waitFor(GarageScreen.class);
    assertEquals(4, GarageScreen.getMode(garage));
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.SOFT1);
    assertSame(garage, Phone.current());
    Phone.press(Phone.LEFT);
    Phone.press(Phone.SOFT1);
    race = (Listener) Phone.waitFor(Listener.class);
    for (int i = 0; i < 100 && !race.raceStarted; i++) {
      Thread.sleep(50);
    }
    assertTrue(race.raceStarted);
    return race;
  }

  @Test
  public void a_theTrackListShowsEachTrackAndMovesBetweenThem() throws Exception {
    RaceSelectScreen list = (RaceSelectScreen) Phone.waitFor(RaceSelectScreen.class);
    // Two tracks are listed, and the first card starts expanded with 14 track points. DOWN moves
    // the expansion to the second card, and UP puts the focus back on the first for b.
    assertEquals(2, list.items.size());
    RaceCard first = (RaceCard) list.getItem(0);
    assertTrue(first.expanded);
    assertEquals(14, ((short[]) field(first, "trackXs")).length);
    Phone.press(Phone.DOWN);
    assertFalse(first.expanded);
    assertTrue(((RaceCard) list.getItem(1)).expanded);
    Phone.paint();
    Phone.press(Phone.UP);
  }

  @Test
  public void b_anOwnedCarIsTakenAndTheTrackLoads() throws Exception {
    startRace();
    assertEquals(1, race.world.cars.cars.length);
    assertEquals("Hatch R", car().name);
    assertEquals(10, race.world.map.width);
  }

  @Test
  public void c_upDrivesDownBrakesAndReversesTheSidesSteer() throws Exception {
    // Holding UP for 1 s gives a speed above 1 and moves x by more than 20. RIGHT for 300 ms turns
    // the heading past 10, and DOWN for 2 s brakes and then reverses, giving a negative speed.
    double x = car().context.exactX;
    hold(Phone.UP, 1000);
    assertTrue(car().speed > 1);
    assertTrue(car().context.exactX > x + 20);
    hold(Phone.RIGHT, 300);
    assertTrue(car().context.heading > 10);
    hold(Phone.DOWN, 2000);
    assertTrue(car().speed < 0);
    Phone.paint();
  }

  @Test
  public void d_aRockAndTheMapsEdgeStopTheCar() throws Exception {
    // Pausing stops the race loop, so the collision passes below are the only thing moving the
    // car. A new hatch_r controller at full throttle with control 4 drives it toward larger x at
    // heading 0.
    race.pause();
    ControllerContext context = car().context;
    context.setHeading(0);
    CarController driving = new CarController();
    driving.load("hatch_r");
    driving.maxThrottle = 100;
    driving.control = 4;
    context.controller = driving;
    // the rock at (305, 230); its shape begins at x 293
    context.setOffset(305 - 60 - 16, 230 - 12);
    for (int i = 0; i < 60; i++) {
      race.world.cars.relinkItems();
      race.world.cars.resolveCollisions(true, race.world);
    }
    // After 60 passes the car's centre plus 8 is at or left of the rock's edge at 293, yet within
    // 40 of the rock's centre, so it stopped close to the rock.
    assertTrue(context.getCenterX() + 8 <= 293);
    assertTrue(context.getCenterX() > 305 - 40);
    context.setOffset(608 - 60, 300);
    for (int i = 0; i < 60; i++) {
      race.world.cars.relinkItems();
      race.world.cars.resolveCollisions(true, race.world);
    }
    // At the map's right edge, 608, the car's centre plus 8 ends at most 1 past it and within 30
    // of it.
    assertTrue(context.getCenterX() + 8 <= 608 + 1);
    assertTrue(context.getCenterX() > 608 - 30);
    // The race's own controller, its control and its speed are put back before resuming, so later
    // tests drive the car as it was.
    context.controller = car();
    car().control = 0;
    car().speed = 0;
    race.resume();
  }

  @Test
  public void e_worldRules() throws Exception {
    Area diamond = new Area();
    diamond.addPoint(0, 10);
    diamond.addPoint(20, 0);
    diamond.addPoint(40, 10);
    diamond.addPoint(20, 20);
    // The diamond has corners (0,10), (20,0), (40,10) and (20,20). At x = 3 its upper-left edge is
    // at y = 10 - 3/2 = 8.5, so (3,3) lies outside; (41,10) lies past the right corner.
    assertTrue(diamond.contains(20, 10));
    assertTrue(diamond.contains(5, 10));
    assertFalse(diamond.contains(3, 3));
    assertFalse(diamond.contains(41, 10));

    int[] cell = new int[2];
    TileMap map = race.world.map;
    // The point (224, 80) falls in cell (3, 5); the same tile is returned and the cell is written
    // into the array.
    ResourceSet tile = SoundManager.pickTile(map, 64 * 3 + 32, 16 * 4 + 16, cell);
    assertSame(map.getTile(3, 5), tile);
    assertEquals(3, cell[0]);
    assertEquals(5, cell[1]);
    assertFalse(tile.isPointInside(3, 5, 64 * 3 + 2, 16 * 4 + 2));

    // ten steps with the throttle held: the speed grows by 45/400 a step
    ControllerContext context = car().context;
    race.pause();
    context.setHeading(0);
    context.setOffset(300, 300);
    CarController driving = new CarController();
    driving.load("hatch_r");
    driving.maxThrottle = 100;
    driving.control = 4;
    driving.attach(context, 0);
    for (int i = 0; i < 10; i++) {
      driving.update(race.world.cars);
    }
    // Speeds of 0.1125, 0.225 and so on up to 1.125 add up to 0.1125 x (1 + ... + 10) = 0.1125 x
    // 55 = 6.1875, all along x, since the heading is 0.
    assertEquals(300 + 0.1125 * 55, context.exactX, 1e-6);
    assertEquals(300, context.exactY, 1e-6);

    // a car standing in a rock is pushed out, away from the rock's centre
    ControllerContext rock = race.world.cars.getItem(3);
    // Item 3 of the world's list is the rock. An offset 20 left of and 12 above its centre
    // overlaps it, and resolve pushes the car out to the left, its centre ending more than 4 left
    // of the rock's.
    assertEquals("rock", rock.resource.resourceName);
    context.setOffset(rock.getCenterX() - 20, rock.getCenterY() - 12);
    assertTrue(MathUtil.overlaps(context, rock));
    MathUtil.resolve(context, rock, race.world);
    assertFalse(MathUtil.overlaps(context, rock));
    assertTrue(context.getCenterX() < rock.getCenterX() - 4);
    car().speed = 0;
    race.resume();

    // The first track's graph has 7 nodes, start 0 and goal 6, and the first rib from the goal
    // leads back to node 1.
    NodeGraph graph = RecordEntry.loadAll()[0].graph;
    assertEquals(7, graph.getNodeCount());
    assertEquals(0, graph.startIndex);
    assertEquals(6, graph.goalIndex);
    assertSame(graph.getNode(1), ((Rib) graph.getRibs(6).elementAt(0)).target);
  }

  @Test
  public void f_checkpointsCountInOrderAndTheLastLapShowsTheResults() throws Exception {
    // Node 0 counts lap 1, and visiting node 2 out of order leaves node 1 as the next checkpoint.
    // Two rounds of nodes 1 to 6 then give lap 2 with a split shown, and after the second round
    // the race is finished.
    NodeGraph graph = race.world.getNodes();
    visit(graph.getNode(0));
    assertEquals(1, car().lap);
    visit(graph.getNode(2));
    assertSame(graph.getNode(1), car().checkpoints.elementAt(0));
    for (int lap = 1; lap <= 2; lap++) {
      for (int n = 1; n <= 6; n++) {
        visit(graph.getNode(n));
      }
      if (lap == 1) {
        assertEquals(2, car().lap);
        assertTrue(car().splitShownUntil > System.currentTimeMillis());
        Phone.paint();
      }
    }
    assertTrue(car().finished);
    long time = race.race.elapsedTime;
    Thread.sleep(200);
    // The time stays frozen after the finish, and the standings line uses the same formatted time.
    assertEquals(time, race.race.elapsedTime);
    String line = (String) Midlet.getPlayer().standings.elementAt(0);
    assertEquals("1. Player " + ControllerList.formatTime((int) time), line);
    Phone.paint();
    // SOFT1 returns to the list with the first card focused and showing standings.
    Phone.press(Phone.SOFT1);
    RaceSelectScreen list = (RaceSelectScreen) Phone.waitFor(RaceSelectScreen.class);
    assertEquals(0, list.focusIndex);
    assertEquals(Boolean.TRUE, field(list.getItem(0), "showStandings"));
  }

  @Test
  public void g_pauseStopsTimeAndCarAndLeavingShowsNoResults() throws Exception {
    startRace();
    Thread.sleep(300);
    // SOFT2 pauses: during 500 ms of UP neither the time nor x changes. The second SOFT2 resumes,
    // and 300 ms later the time has grown by less than 600, so the paused spell was not counted.
    Phone.press(Phone.SOFT2);
    long time = race.race.elapsedTime;
    double x = car().context.exactX;
    hold(Phone.UP, 500);
    assertEquals(time, race.race.elapsedTime);
    assertEquals(x, car().context.exactX, 0);
    Phone.paint();
    Phone.press(Phone.SOFT2);
    Thread.sleep(300);
    assertTrue(race.race.elapsedTime > time);
    assertTrue(race.race.elapsedTime < time + 600);
    // Leaving by SOFT2 then SOFT1 shows no standings on the list.
    Phone.press(Phone.SOFT2);
    Phone.press(Phone.SOFT1);
    RaceSelectScreen list = (RaceSelectScreen) Phone.waitFor(RaceSelectScreen.class);
    assertEquals(Boolean.FALSE, field(list.getItem(0), "showStandings"));
  }

  /**
   * Builds a car outside any world from a small in-memory record that carries the slot, and
   * attaches a new controller to it.
   */
  private static CarController carOnSlot(int slot) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(2);
    out.writeShort(0);
    out.writeShort(0);
    out.writeByte(-1);
    out.writeShort(0);
    out.writeByte(slot);
    out.writeByte(-1);
    ControllerContext context = new ControllerContext(
        new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, slot, false);
    CarController car = new CarController();
    car.attach(context, slot);
    return car;
  }

  @Test
  public void h_lapsAndSplitTimesOnAGraphWithAFork() throws Exception {
    // 0 start, 1, a fork through the unlocked 2 or 3, 4 the goal, then 1 again
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    int[][] nodes = {{0, 0, 1}, {100, 0, 1}, {200, -50, 0}, {200, 50, 0}, {300, 0, 1}};
    out.writeShort(nodes.length);
    for (int i = 0; i < nodes.length; i++) {
      out.writeShort(nodes[i][0]);
      out.writeShort(nodes[i][1]);
      out.writeShort(20);
      out.writeBoolean(nodes[i][2] == 1);
    }
    // Ribs 0→1, 1→2, 1→3, 2→4, 3→4 and 4→1; the start index 0 and the goal index 4 are written
    // last.
    int[][] ribs = {{0, 1}, {1, 2}, {1, 3}, {2, 4}, {3, 4}, {4, 1}};
    out.writeShort(ribs.length);
    for (int i = 0; i < ribs.length; i++) {
      out.writeShort(ribs[i][0]);
      out.writeShort(ribs[i][1]);
    }
    out.writeShort(0);
    out.writeShort(4);
    RecordEntry track = new RecordEntry();
    track.graph = new NodeGraph(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    NodeGraph graph = track.graph;

    ControllerList first = new ControllerList("A");
    ControllerList second = new ControllerList("B");
    ControllerList.register(new ControllerList[] {first, second});
    CarController a = carOnSlot(0);
    CarController b = carOnSlot(1);
    // Two drivers are registered, and the race is set to 2 laps.
    RaceController rules = new RaceController(track, new CarController[] {a, b}, 2, false);
    // Car a first expects the start; passing node 1 leaves one expected checkpoint, goal 4, so
    // neither fork node is required.
    assertSame(graph.getNode(0), a.checkpoints.elementAt(0));
    a.passCheckpoint(rules, graph.getNode(1));
    assertEquals(1, a.checkpoints.size());
    assertSame(graph.getNode(4), a.checkpoints.elementAt(0));

    // Both cars cross the start for lap 1 and the goal for lap 2.
    rules.onCheckpoint(0, 0, graph);
    rules.onCheckpoint(1, 0, graph);
    assertEquals(1, a.lap);
    rules.onCheckpoint(0, 4, graph);
    rules.onCheckpoint(1, 4, graph);
    assertEquals(2, b.lap);
    // At 1000 ms a reaches node 1 first, with split 0; b follows at 1500 ms, with split 500.
    rules.elapsedTime = 1000;
    rules.onCheckpoint(0, 1, graph);
    assertEquals(0, a.splitTime);
    rules.elapsedTime = 1500;
    rules.onCheckpoint(1, 1, graph);
    assertEquals(500, b.splitTime);
    // a's second goal pass ends its 2 laps, so a finishes in place 1; b's standings show A at 1500
    // ms as "0:01.5".
    rules.onCheckpoint(0, 4, graph);
    assertTrue(a.finished);
    assertFalse(b.finished);
    assertEquals(1, first.place);
    assertEquals("1. A 0:01.5", second.standings.elementAt(0));
  }

  @Test
  public void i_aDriverWithoutACarInTheMapIsAnError() throws Exception {
    RecordEntry track = RecordEntry.loadAll()[0];
    DataInputStream in = RecordEntry.open(track.index);
    Collision world = new Collision(in, null);
    ControllerList[] drivers = {new ControllerList("A"), new ControllerList("B"), new ControllerList("C")};
    ControllerList.register(drivers);
    try {
      // The map holds two cars, so the third driver, index 2, finds none and loading throws an
      // IOException.
      new MapLoader(world, in, null, false, new int[] {1, 1, 1}, null, drivers, new int[] {2, 2, 2}, track, false);
      fail("three drivers on a map with two cars");
    } catch (java.io.IOException e) {
      assertEquals("No car in the map for driver 2", e.getMessage());
    }
  }
}
