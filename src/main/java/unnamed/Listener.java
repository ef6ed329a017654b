/*
 * Runs a race on its own thread: each pass steps the race and repaints, about twenty times a
 * second. In a local race a step ends the three-second countdown, moves and collides the objects
 * and updates the race; in a network race it only ticks the objects and adds to the race time.
 * Starting gives every local car full throttle, while pausing, quitting and closing go through the
 * soft keys and all other keys go to the player. Painting centres a camera on the player's car,
 * draws the tiles and visible objects in world coordinates, then the countdown, lap, time, split,
 * results and soft-key labels in screen coordinates.
 */
package unnamed;

import dare.mobile.CarController;
import dare.mobile.Midlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

  /**
   * <p>
   * The race screen: a thread steps the race twenty times a second, the view
   * follows the player's car, and the player's keys drive it.
   * </p>
   */
public final class Listener extends Canvas implements Runnable {
  public Collision world;

  public RaceController race;

  /**
   * False through the countdown; in a network race only an outside call to startRace sets it.
   */
  public boolean raceStarted = false;

  // where the race goes back to: the race list, or the multiplayer menu
  public Form menu;

  private LocalPlayer player;

  // the cars of a network race move where the server puts them
  private boolean network;

  private boolean running = true;

  private boolean paused = false;

  /**
   * Set by showStart and restart; a local race starts 3000 ms later.
   */
  private long countdownStart = 0;

  /**
   * Updated on every step, paused or not, so each network time addition covers one step only.
   */
  private long lastStep = 0;

  /**
   * Sized once from world.cars.size() and refilled on each paint.
   */
  private ControllerContext[] visible;

  private Localization strings;

  public Listener(Collision world, RaceController race, LocalPlayer player, boolean network) {
    setFullScreenMode(true);
    this.world = world;
    this.race = race;
    this.player = player;
    this.network = network;
    visible = new ControllerContext[world.cars.size()];
    try {
      strings = new Localization("race.");
    } catch (IOException e) {
      // Without strings, getString falls back to each default text.
      Log.error("Localization error at the race", e);
    }
  }

  private String getString(String key, String defaultText) {
    return strings != null ? strings.getString(key, defaultText) : defaultText;
  }

  private CarController playerCar() {
    return (CarController) player.getCar(0);
  }

  // counts 3-2-1, then the race starts
  public void showStart(long frame) {
    countdownStart = System.currentTimeMillis();
    // The thread runs until closeRace clears running.
    new Thread(this).start();
  }

  public void run() {
    while (running) {
      long begin = System.currentTimeMillis();
      step();
      repaint();
      try {
        // A 12 ms step sleeps 38 ms; a step of 45 ms or more still sleeps 5 ms.
        Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - begin)));
      } catch (InterruptedException e) {
      }
    }
  }

  // A network race only counts its time: the server moves the cars and says their checkpoints.
  final void step() {
    long now = System.currentTimeMillis();
    if (!raceStarted && !network && now - countdownStart >= 3000) {
      startRace();
    }
    if (!paused) {
      world.cars.tickItems();
      if (network && raceStarted) {
        race.elapsedTime += now - lastStep;
      } else if (!network) {
        SoundManager.swapHitBuffers();
        world.cars.relinkItems();
        world.cars.resolveCollisions(true, world);
        race.update();
      }
    }
    lastStep = now;
  }

  // the race time goes on from where it stands: a network race sets it first
  public void startRace() {
    long time = race.elapsedTime;
    race.start();
    race.elapsedTime = time;
    raceStarted = true;
    // In a network race the loop does not run, so no car gets throttle here.
    for (int i = 0; i < world.cars.cars.length && !network; i++) {
      setCarControl(i, 100);
    }
  }

  public void setCarControl(int carIndex, int maxThrottle) {
    // The value is a percentage cap; the cars start at 0, which holds them still.
    world.cars.cars[carIndex].maxThrottle = maxThrottle;
  }

  public void pause() {
    paused = true;
    repaint();
  }

  public void resume() {
    paused = false;
    race.resetStartTime();
  }

  // the race from the start again, the cars on their start places
  public void restart(long timestamp) {
    race.reset();
    for (int i = 0; i < world.cars.cars.length; i++) {
      world.cars.cars[i].restart();
    }
    raceStarted = false;
    // Restarting the countdown lets step start the race again 3000 ms from now.
    countdownStart = System.currentTimeMillis();
  }

  public void closeRace(boolean finished) {
    // The run loop ends after its current pass.
    running = false;
    if (network) {
      ((Listener2) menu).show();
      ((Listener2) menu).setMode(1);
    } else {
      ((RaceSelectScreen) menu).finishRace(finished);
    }
  }

  public void keyPressed(int key) {
    // The first match wins: a finished car's soft keys close the race; locally the right soft key
    // toggles pause and the left one quits while paused; every other key, and any soft key in a
    // network race before finishing, goes to the player.
    boolean soft = key == CareerStorage.leftSoftKey || key == CareerStorage.rightSoftKey;
    if (soft && playerCar().finished) {
      closeRace(true);
    } else if (key == CareerStorage.rightSoftKey && !network) {
      if (paused) {
        resume();
      } else {
        pause();
      }
    } else if (key == CareerStorage.leftSoftKey && paused && !network) {
      closeRace(false);
    } else {
      player.setControl(key);
    }
  }

  public void keyReleased(int key) {
    player.dispatchKeyReleased(key);
  }

  protected void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    g.setColor(0x2f7a2a);
    g.fillRect(0, 0, w, h);
    ControllerContext car = playerCar().context;
    // The player's car stays centred: a car centre at 300 on a 240 wide screen gives cameraX 180.
    int cameraX = car.getCenterX() - w / 2;
    int cameraY = car.getCenterY() - h / 2;
    // Undone after the objects, so the overlay below draws in screen coordinates.
    g.translate(-cameraX, -cameraY);
    TileMap map = world.map;
    // The first pair is the lowest column and row, the second the highest, both inclusive.
    int[][] range = SoundManager.visibleRange(map, cameraX, cameraY, w, h);
    for (int row = range[0][1]; row <= range[1][1]; row++) {
      for (int col = range[0][0]; col <= range[1][0]; col++) {
        ResourceSet tile = map.getTile(col, row);
        for (int i = 0; i < tile.getPartCount(); i++) {
          ResourcePart part = tile.getPart(i);
          part.type.draw(g, ResourceSet.getCellX(col, row), ResourceSet.getCellY(col, row),
              CachedImage.getTransform(part.flipH, part.flipV));
        }
      }
    }
    // Only the first count entries are filled on this pass.
    int count = SoundManager.collectInRect(visible, world.cars, cameraX, cameraY, w, h);
    for (int i = 0; i < count; i++) {
      visible[i].paint(g);
    }
    g.translate(cameraX, cameraY);

    GameFont font = Midlet.getMenuFont();
    GameFont small = Midlet.getSmallFont();
    CarController mine = playerCar();
    if (!raceStarted) {
      // 2500 ms after the countdown began, this is 3 - 2 = 1; from 3000 ms it is 0 or less and GO!
      // shows until the race starts.
      long left = 3 - (System.currentTimeMillis() - countdownStart) / 1000;
      TextBuffer count3 = new TextBuffer(left > 0 ? String.valueOf(left) : getString("race.go", "GO!"));
      Painter.drawItem(count3, font, g, (w - font.width(count3)) / 2, h / 3, 3);
    }
    g.setColor(0);
    g.fillRect(0, 0, w, small.lineHeight);
    // Lap 0, before the first line, shows as lap 1.
    Painter.drawItem(new TextBuffer(getString("race.lap", "Lap") + " " + Math.max(1, mine.lap) + "/"
        + mine.lapLimit), small, g, 2, 1, 3);
    // The time is in ms: 83450 gives 834 tenths and prints 1:23.4.
    TextBuffer time = new TextBuffer(ControllerList.formatTime((int) race.elapsedTime));
    Painter.drawItem(time, small, g, w - 2 - small.width(time), 1, 3);
    // Shown for 2 s after showSplitTime.
    if (System.currentTimeMillis() < mine.splitShownUntil) {
      TextBuffer split = new TextBuffer("+" + ControllerList.formatTime(mine.splitTime));
      Painter.drawItem(split, font, g, (w - font.width(split)) / 2, small.lineHeight + 2, 3);
    }
    String left = null;
    String right = network ? null : getString("race.pause", "Pause");
    if (mine.finished) {
      left = getString(".continue", "Continue");
      right = null;
      int y = h / 4;
      g.setColor(0x203040);
      // Tall enough for the title, each standing and a spare line.
      g.fillRect(8, y, w - 16, (player.standings.size() + 2) * small.lineHeight);
      Painter.drawItem(new TextBuffer(getString("race.results", "Results")), small, g, 12, y + 2, 3);
      for (int i = 0; i < player.standings.size(); i++) {
        Painter.drawItem(new TextBuffer((String) player.standings.elementAt(i)), small, g, 12,
            y + 2 + (i + 1) * small.lineHeight, 3);
      }
    } else if (paused) {
      TextBuffer text = new TextBuffer(getString("race.paused", "Paused"));
      Painter.drawItem(text, font, g, (w - font.width(text)) / 2, h / 3, 3);
      left = network ? null : getString("race.quit", "Quit");
      right = network ? null : getString("race.resume", "Resume");
    }
    g.setColor(0);
    // The soft-key labels sit on a black bar along the bottom.
    g.fillRect(0, h - small.lineHeight, w, small.lineHeight);
    if (left != null) {
      Painter.drawItem(new TextBuffer(left), small, g, 2, h - small.lineHeight + 1, 3);
    }
    if (right != null) {
      TextBuffer label = new TextBuffer(right);
      Painter.drawItem(label, small, g, w - 2 - small.width(label), h - small.lineHeight + 1, 3);
    }
  }
}
