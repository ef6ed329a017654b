/*
 * Builds a Race array from the track list or from the /pkgs/races resource, then turns each race
 * into a RaceCard with a scaled outline of its track's node graph. confirm takes the focused open
 * card to a GarageScreen, and the car chosen there starts the race on its own thread. finishRace
 * settles and saves the career and replaces this screen with a fresh list. confirm sets chosen and
 * chosenIndex, which startRace and finishRace read later.
 */
package unnamed;

import dare.mobile.Midlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

  /**
   * <p>
   * The list of races: in training one card a track, in the career one card a
   * race. Choosing one opens the garage for the car, then the race.
   * </p>
   */
public final class RaceSelectScreen extends Form {
  private boolean freeRace;

  private RecordEntry[] tracks;

  private Race[] races;

  // the race whose card shows the standings
  private Race raced;

  private Race chosen;

  private int chosenIndex;

  private static CachedImage lock = new CachedImage("/imgs/lock.gpf");

  public RaceSelectScreen(Midlet midlet, Form parent, boolean freeRace, Race raced) throws IOException {
    super(midlet, parent, null, null, null, null, Midlet.getBackground(), "race.", false, true);
    this.freeRace = freeRace;
    this.raced = raced;
    tracks = RecordEntry.loadAll();
    // Training has one race a track, with the track's index, its name and 2 laps; price, bet and
    // opponent keep their defaults.
    if (freeRace) {
      races = new Race[tracks.length];
      for (int i = 0; i < tracks.length; i++) {
        races[i] = new Race();
        races[i].name = tracks[i].name;
        races[i].track = i;
        races[i].laps = 2;
      }
    } else {
      races = loadRaces();
    }
    setTitle(freeRace ? getString("race.training", "Training") : getString("race.career", "Career"), null, false);
    init();
    loadResources();
  }

  public final void buildMenu() {
    int width = getWidth() - 8;
    int height = Midlet.getMenuFont().lineHeight + 78;
    Image trackImage = panel(width, height, 0x1d4d1a);
    int focus = 0;
    for (int i = 0; i < races.length; i++) {
      Race race = races[i];
      RecordEntry track = tracks[race.track];
      NodeGraph graph = track.graph;
      // the route scaled into the right part of the panel, below the name
      int left = freeRace ? width / 3 : width / 3 - 6;
      int top = Midlet.getMenuFont().lineHeight + 8;
      int boxW = freeRace ? width - left - 10 : width / 3;
      int boxH = height - top - 6;
      // Bounding box of the nodes; the spans below are kept at least 1 so the scaling never
      // divides by zero, as for a track whose nodes all share one x.
      int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
      for (int n = 0; n < graph.getNodeCount(); n++) {
        Node node = graph.getNode(n);
        minX = Math.min(minX, node.x);
        minY = Math.min(minY, node.y);
        maxX = Math.max(maxX, node.x);
        maxY = Math.max(maxY, node.y);
      }
      int spanX = Math.max(1, maxX - minX);
      int spanY = Math.max(1, maxY - minY);
      // Ribs are counted first to size the arrays: each rib adds two points, its node and its
      // target, so xs and ys hold line segments as consecutive pairs.
      int ribs = 0;
      for (int n = 0; n < graph.getNodeCount(); n++) {
        ribs += graph.getRibs(n).size();
      }
      short[] xs = new short[2 * ribs];
      short[] ys = new short[2 * ribs];
      int k = 0;
      for (int n = 0; n < graph.getNodeCount(); n++) {
        for (int r = 0; r < graph.getRibs(n).size(); r++) {
          Node[] ends = {graph.getNode(n), ((Rib) graph.getRibs(n).elementAt(r)).target};
          for (int e = 0; e < 2; e++, k++) {
            // Each point maps the bounding box onto boxW by boxH: with x from 100 to 300 and boxW
            // 60, x = 200 gives (200 - 100) * 60 / 200 = 30.
            xs[k] = (short) ((ends[e].x - minX) * boxW / spanX);
            ys[k] = (short) ((ends[e].y - minY) * boxH / spanY);
          }
        }
      }
      Node start = graph.getNode(graph.startIndex);
      Node goal = graph.getNode(graph.goalIndex);
      // The card of the race just driven gets the focus and the standings; races are compared by
      // name because each new list makes its own Race objects.
      boolean standings = raced != null && raced.name.equals(race.name);
      if (standings) {
        focus = i;
      }
      // Copied into a final local so the anonymous card can read it in onReset.
      final boolean open = isOpen(i);
      addItem(new RaceCard(this, freeRace ? -1 : i + 1, race, track, trackImage,
          panel(width, height, 0x203040), standings, xs, ys, left + 4, top,
          new Node((start.x - minX) * boxW / spanX, (start.y - minY) * boxH / spanY),
          new Node((goal.x - minX) * boxW / spanX, (goal.y - minY) * boxH / spanY),
          standings, standings ? standings() : null, !freeRace) {
        public void onReset() {
          setConfirmLabel(open ? getString(".select", "Select") : null);
          setTicker(open ? null : getString("race.locked", "This race is locked: win the race before it"));
        }
      });
    }
    setFocus(focus);
  }

  // short n; n x {UTF name, short track, short laps, int price, int bet, UTF opponent strip,
  // int opponent colour, short frame width, byte opponent tuning, short opponent car id}
  private static Race[] loadRaces() throws IOException {
    DataInputStream dis = new DataInputStream(RaceSelectScreen.class.getResourceAsStream("/pkgs/races"));
    Race[] races = new Race[dis.readShort()];
    for (int i = 0; i < races.length; i++) {
      Race race = new Race();
      race.name = dis.readUTF();
      race.track = dis.readShort();
      race.laps = dis.readShort();
      race.price = dis.readInt();
      race.bet = dis.readInt();
      race.imageName = dis.readUTF();
      race.opponentColour = dis.readInt();
      race.frameWidth = dis.readShort();
      race.tuningCount = dis.readByte();
      race.opponentCar = dis.readShort();
      races[i] = race;
    }
    dis.close();
    return races;
  }

  private static Image panel(int width, int height, int colour) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(colour);
    g.fillRect(0, 0, width, height);
    return image;
  }

  private static TextBuffer[] standings() {
    LocalPlayer player = Midlet.getPlayer();
    TextBuffer[] lines = new TextBuffer[player.standings.size()];
    for (int i = 0; i < lines.length; i++) {
      lines[i] = new TextBuffer((String) player.standings.elementAt(i));
    }
    return lines;
  }

  /**
   * FIRE goes straight to confirm; every other key is left to the form.
   */
  public final void keyPressed(int key) {
    if (getGameAction(key) == FIRE) {
      confirm();
    } else {
      super.keyPressed(key);
    }
  }

  private boolean isOpen(int race) {
    return freeRace || CareerStorage.isRaceOpen(race);
  }

  // a locked race shows a lock beside its name
  public final void paint(Graphics g) {
    super.paint(g);
    if (!loaded) {
      return;
    }
    // The clip keeps the locks between layoutHeight and viewBottom, and it is reset to the whole
    // screen afterwards so that later drawing isn't cut.
    int top = layoutHeight();
    g.setClip(0, top, getWidth(), viewBottom() - top);
    for (int i = 0; i < items.size(); i++) {
      // Items are matched to races by index, since buildMenu adds one card a race, in order.
      if (!isOpen(i)) {
        g.drawImage(lock.getImage(), getWidth() - 8, top + getItem(i).baseY - scrollY + 6,
            Graphics.TOP | Graphics.RIGHT);
      }
    }
    g.setClip(0, 0, getWidth(), getHeight());
  }

  // the chosen race: first the car from the garage
  public final void confirm() {
    // A locked card does nothing, so FIRE on it leaves this list showing.
    if (!isOpen(focusIndex)) {
      return;
    }
    chosen = races[focusIndex];
    chosenIndex = focusIndex;
    hide();
    new GarageScreen((Midlet) midlet, this, 4, 0, 0, true, null) {
      public void onCarChosen(int car, int colour, int tuning) {
        startRace(car, colour, tuning);
      }
    };
  }

  private void startRace(final int car, final int colour, final int tuning) {
    // The loading screen goes up first and the race is built on its own thread, so this call
    // returns at once while the race loads.
    Midlet.show(Midlet.getLoadingScreen());
    new Thread() {
      public void run() {
        try {
          // Training passes no Race, so only a career race brings its price and standing along;
          // the opponent car, colour and tuning are passed either way and are 0 in training.
          Listener race = Midlet.startNetworkGame(null, tracks[chosen.track].name, chosen.laps,
              chosen.opponentCar, freeRace ? null : chosen, null, chosen.opponentColour, chosen.tuningCount,
              0, car, colour, tuning);
          race.menu = RaceSelectScreen.this;
        } catch (IOException e) {
          e.printStackTrace();
          Midlet.fatalError("Can't start the race (" + e.getMessage() + ")");
        }
      }
    }.start();
  }

  // Back from the race: a career race won pays its price and opens the next, the cup
  // unlocks the locked cars; then the list again, the raced card on its standings.
  public final void finishRace(boolean finished) {
    // Only a finished career race changes or saves the career, whether it was won or lost;
    // training and unfinished races skip both.
    if (finished && !freeRace) {
      if (Midlet.getPlayer().place == 1) {
        CareerStorage.setCash(CareerStorage.getCash() + chosen.price);
        // Races open by index, so winning card i opens card i + 1: winning card 1 at price 800
        // adds 800 to the cash and opens card 2.
        CareerStorage.openRace(chosenIndex + 1);
        // The loop runs only when the won race's price is 0 or less, which is how the cup unlocks
        // every car.
        for (int i = 0; i < CareerStorage.getCarCount() && chosen.price <= 0; i++) {
          CareerStorage.unlockCar(i);
        }
      }
      try {
        CareerStorage.saveData(false);
      } catch (IOException e) {
        Log.error("Can't save the career", e);
      }
    }
    try {
      // Passing chosen only for a finished race puts the focus and the standings on its card in
      // the new list.
      new RaceSelectScreen((Midlet) midlet, parentForm, freeRace, finished ? chosen : null);
    } catch (IOException e) {
      Midlet.fatalError("Can't open the race list (" + e.getMessage() + ")");
    }
  }
}
