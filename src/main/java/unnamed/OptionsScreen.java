/*
 * Builds one control per setting from the values CareerStorage holds. confirm writes every choice
 * back, switches the sounds on or off to match, saves, and replaces the screen with a new
 * MainMenu.
 */
package unnamed;

import dare.mobile.Midlet;

import java.io.IOException;

import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

  /**
   * <p>
   * The options: language, player name, music, vibration and the preloading
   * of race graphics. Ok keeps them and opens the main menu in the chosen
   * language; Back leaves them as they were.
   * </p>
   */
public final class OptionsScreen extends Form {
  private OptionSelector language;

  private TextInputField name;

  private OptionSelector music;

  private OptionSelector vibration;

  private OptionSelector preload;

  public OptionsScreen(MIDlet midlet, Form parent, int unused) {
    super(midlet, parent, null, null, null, null, Midlet.getBackground(), "options.", false, true);
    setTitle(getString("options.title", "Options"), null, false);
    setConfirmLabel(getString(".ok", "Ok"));
    if (parent == null) {
      // the first start has no menu to go back to
      setCancelLabel(null);
    }
    init();
    loadResources();
  }

  public final void buildMenu() {
    // A negative stored language shows the first entry of the list.
    language = new OptionSelector(Localization.loadLanguageList(false), null,
        Math.max(0, CareerStorage.getLanguage()));
    name = new TextInputField(CareerStorage.getPlayerName(), getString("options.name", "Your name"),
        0, TextField.ANY, 16);
    music = onOff(getString("options.music", "Music"), CareerStorage.isMusicOn());
    vibration = onOff(getString("options.vibration", "Vibration"), CareerStorage.isVibrationEnabled());
    preload = onOff(getString("options.preload", "Preload graphics"), CareerStorage.isPreloading());
    addItem(language);
    addItem(name);
    addItem(music);
    addItem(vibration);
    addItem(preload);
    setFocus(0);
  }

  /**
   * Index 0 is Off and 1 is On, which is what confirm tests with selectedIndex == 1 and what the
   * stored flag picks here.
   */
  private OptionSelector onOff(String label, boolean on) {
    String text = label + ": ";
    return new OptionSelector(new String[] {text + getString("options.off", "Off"),
        text + getString("options.on", "On")}, null, on ? 1 : 0);
  }

  public final void confirm() {
    // The language is stored as its index in the list that loadLanguageList returned.
    CareerStorage.setLanguage(language.selectedIndex);
    CareerStorage.setPlayerName(name.getText());
    CareerStorage.setMusicOn(music.selectedIndex == 1);
    CareerStorage.setVibrationEnabled(vibration.selectedIndex == 1);
    CareerStorage.setPreloading(preload.selectedIndex == 1);
    // This is read after setMusicOn, so the sounds follow the new choice.
    if (CareerStorage.isMusicOn()) {
      SoundManager.loadSounds();
    } else {
      SoundManager.releaseSounds();
    }
    // The save comes after all the setters, so it writes the new values; a failed save is only
    // logged, and the main menu still opens.
    try {
      CareerStorage.saveData(false);
    } catch (IOException e) {
      Log.error("Can't save the options", e);
    }
    new MainMenu((Midlet) midlet);
  }
}
