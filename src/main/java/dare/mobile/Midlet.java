package dare.mobile;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.CachedImage;
import unnamed.CareerStorage;
import unnamed.GameFont;
import unnamed.GameSettings;
import unnamed.Listener;
import unnamed.Listener2;
import unnamed.LoadingScreen;
import unnamed.LocalPlayer;
import unnamed.Log;
import unnamed.MainMenu;
import unnamed.OptionsScreen;
import unnamed.Race;
import unnamed.SoundManager;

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
    if (instance != null) {
      SoundManager.resumeMusic();
      return;
    }
    instance = this;
    try {
      GameSettings.load(getClass().getResourceAsStream("/pkgs/settings"));
    } catch (IOException e) {
      Log.error("Can't read settings", e);
    }
    SoundManager.setScale(GameSettings.getInstance().scale);
    menuFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    smallFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    try {
      CareerStorage.loadData();
    } catch (IOException e) {
      fatalError("Can't load the career: " + e.getMessage());
    }
    background = new CachedImage("/pkgs/imgs/bg.gpf");
    loadingScreen = new LoadingScreen(background, null);
    show(loadingScreen);
    if (CareerStorage.getPlayerId() == -1) {
      new OptionsScreen(this, null, 2);
    } else {
      new MainMenu(this);
    }
    SoundManager.loadSounds();
  }

  protected void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    // MicroEmulator calls destroyApp again from notifyDestroyed
    if (destroyed) {
      return;
    }
    destroyed = true;
    try {
      CareerStorage.saveData(true);
    } catch (IOException e) {
      Log.error("Can't save the career", e);
    }
    SoundManager.releaseSounds();
    notifyDestroyed();
  }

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
    alert.setTimeout(Alert.FOREVER);
    show(alert);
  }

  public static void vibrate(int duration) {
    if (CareerStorage.isVibrationEnabled()) {
      Display.getDisplay(instance).vibrate(duration);
    }
  }

  public static Listener startNetworkGame(Listener2 menu, String trackName,
      int trackLaps, int trackDifficulty, Race race, LocalPlayer session,
      int laps, int weather, int difficulty, int playerIndex, int selectedCar,
      int selectedTrack) throws IOException {
    throw new IllegalStateException("Races come with the race issue");
  }
}
