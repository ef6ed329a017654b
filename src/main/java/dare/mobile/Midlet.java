/*
 * On its first start, loads the settings, fonts, career, background and the graphics every race
 * shares, then opens the first menu. The static accessors give other screens the shared fonts,
 * background, loading screen and current player; show and vibrate use the display of the one
 * instance, so both need startApp to have run first. startNetworkGame builds the drivers by start
 * slot, reads the named track from one stream through the loading screen, and returns the race
 * screen, showing it and starting its countdown itself only when no session is given.
 */
package dare.mobile;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.CachedImage;
import unnamed.CareerStorage;
import unnamed.Collision;
import unnamed.ControllerList;
import unnamed.DynamicResource;
import unnamed.GameFont;
import unnamed.GameSettings;
import unnamed.Listener;
import unnamed.Listener2;
import unnamed.LoadingScreen;
import unnamed.LocalPlayer;
import unnamed.Log;
import unnamed.MainMenu;
import unnamed.MapLoader;
import unnamed.OptionsScreen;
import unnamed.Race;
import unnamed.RaceController;
import unnamed.RecordEntry;
import unnamed.RemoteSession;
import unnamed.SoundManager;
import unnamed.StaticResourceType;
import unnamed.StaticResourceType2;

  /**
   * <p>
   * The game's MIDlet: it starts the menus and serves the screens with the
   * fonts, the background and the loading screen.
   * </p>
   */
public class Midlet extends MIDlet {
  private static Midlet instance;

  private static GameFont menuFont;

  private static GameFont smallFont;

  private static CachedImage background;

  private static LoadingScreen loadingScreen;

  private static LocalPlayer player;

  private boolean destroyed = false;

  protected void startApp() {
    // The instance is static, so any later call, such as a resume after a pause, only restarts the
    // music.
    if (instance != null) {
      SoundManager.resumeMusic();
      return;
    }
    instance = this;
    try {
      GameSettings.load(getClass().getResourceAsStream("/pkgs/settings"));
    } catch (IOException e) {
      // A settings failure is only logged; startup goes on.
      Log.error("Can't read settings", e);
    }
    SoundManager.setScale(GameSettings.getInstance().scale);
    menuFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    smallFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    try {
      CareerStorage.loadData();
    } catch (IOException e) {
      // A career failure stops startup before the background and loading screen exist, so they
      // stay null.
      fatalError("Can't load the career: " + e.getMessage());
      return;
    }
    background = new CachedImage("/pkgs/imgs/bg.gpf");
    loadingScreen = new LoadingScreen(background, null);
    // The loading screen is shown before loadRaceTypes because the tile loader reports its
    // progress through it.
    show(loadingScreen);
    try {
      loadRaceTypes();
    } catch (IOException e) {
      fatalError("Can't load the race graphics: " + e.getMessage());
      return;
    }
    if (CareerStorage.getLanguage() == -1) {
      new OptionsScreen(this, null, 2);
    } else {
      new MainMenu(this);
    }
    // Sounds load after the first menu has been built.
    SoundManager.loadSounds();
  }

  protected void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    // MicroEmulator calls destroyApp again from notifyDestroyed
    if (destroyed) {
      return;
    }
    // Set before saving, so a call made during the steps below returns at once.
    destroyed = true;
    try {
      CareerStorage.saveData(true);
    } catch (IOException e) {
      Log.error("Can't save the career", e);
    }
    SoundManager.releaseSounds();
    notifyDestroyed();
  }

  /**
   * Needs instance, which startApp sets.
   */
  public static void show(Displayable screen) {
    Display.getDisplay(instance).setCurrent(screen);
  }

  public static CachedImage getBackground() {
    return background;
  }

  public static LoadingScreen getLoadingScreen() {
    return loadingScreen;
  }

  public static GameFont getMenuFont() {
    return menuFont;
  }

  public static GameFont getSmallFont() {
    return smallFont;
  }

  public static LocalPlayer getPlayer() {
    return player;
  }

  public static void fatalError(String message) {
    Log.error(message, null);
    Alert alert = new Alert("Error", message, null, AlertType.ERROR);
    // FOREVER keeps the alert up until the user dismisses it.
    alert.setTimeout(Alert.FOREVER);
    show(alert);
  }

  public static void vibrate(int duration) {
    // Vibration happens only when the career setting allows it.
    if (CareerStorage.isVibrationEnabled()) {
      Display.getDisplay(instance).vibrate(duration);
    }
  }

  // the graphics and objects that every race shares
  public static synchronized void loadRaceTypes() throws IOException {
    // Static types load first because DynamicResource.loadTypes resolves each kind's picture
    // through StaticResourceType.getById.
    StaticResourceType.loadTypes(Midlet.class.getResourceAsStream("/pkgs/statics"));
    StaticResourceType2.loadTypes(Midlet.class.getResourceAsStream("/pkgs/tiles"), loadingScreen);
    DynamicResource.loadTypes(Midlet.class.getResourceAsStream("/pkgs/dynamics"));
    loadingScreen.setMessage(null);
  }

  // Loads the track and its cars; a race without a session starts at once.
  public static synchronized Listener startNetworkGame(Listener2 menu, String trackName,
      int trackLaps, int otherCar, Race race, LocalPlayer session,
      int otherColour, int otherTuning, int slot, int car, int colour,
      int tuning) throws IOException {
    // Stored statically, so getPlayer returns this driver from now on.
    player = session != null ? session : new LocalPlayer(CareerStorage.getPlayerName());
    // Two drivers when there is another car, else one; for example slot 1 with otherCar 3 puts car
    // 3 in slot 0 and the player's car in slot 1.
    int drivers = otherCar > 0 ? 2 : 1;
    ControllerList[] bySlot = new ControllerList[drivers];
    int[] cars = new int[drivers];
    int[] colours = new int[drivers];
    int[] tunings = new int[drivers];
    int[] laps = new int[drivers];
    for (int i = 0; i < drivers; i++) {
      boolean mine = i == slot;
      // The other driver starts without a name; it is named after the map loads.
      bySlot[i] = mine ? player : new ControllerList(null);
      cars[i] = mine ? car : otherCar;
      colours[i] = mine ? colour : otherColour;
      tunings[i] = mine ? tuning : otherTuning;
      laps[i] = trackLaps;
    }
    // Registered before the map loads, because each object read from the stream looks up its owner
    // by slot through ControllerList.get.
    ControllerList.register(bySlot);

    RecordEntry[] tracks = RecordEntry.loadAll();
    RecordEntry track = null;
    // If two tracks share the name, the later one wins.
    for (int i = 0; i < tracks.length; i++) {
      if (tracks[i].name.equals(trackName)) {
        track = tracks[i];
      }
    }
    if (track == null) {
      throw new IOException("No track named " + trackName);
    }
    DataInputStream in = RecordEntry.open(track.index);
    // The node graph, tile map and objects are read in this order from the same stream, so the
    // MapLoader must follow the Collision.
    Collision world = new Collision(in, loadingScreen);
    track.graph = world.getNodes();
    world.cars = new MapLoader(world, in, loadingScreen, false, cars, tunings, bySlot, laps, track, false);
    in.close();
    CarController[] racing = world.cars.cars;
    for (int i = 0; i < racing.length; i++) {
      // Colours are applied by index, in the slot order of the arrays passed to MapLoader.
      racing[i].context.colour = colours[i];
      if (bySlot[i].name == null) {
        // A network opponent takes the session's remote name; otherwise the driver is named after
        // its car.
        bySlot[i].name = session != null ? ((RemoteSession) session).remoteName : racing[i].name;
      }
    }
    Listener screen = new Listener(world, new RaceController(track, racing, trackLaps, false), player, session != null);
    screen.menu = menu;
    loadingScreen.finishLoading();
    // With a session, the caller shows the screen and starts it.
    if (session == null) {
      show(screen);
      screen.showStart(0);
    }
    return screen;
  }
}
