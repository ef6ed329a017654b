/*
 * Starts the game as on a first start and drives the options screen by its keys. After that it
 * reloads the career storage to check what was saved or left unchanged. The tests share the one
 * game, and the name order carries the language, the name "Anna" and the music setting from one
 * test to the next. The last two tests check OptionSelector and the loading of the sound index
 * directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
  @BeforeClass
  public static void startGame() throws Exception {
    // A plain start, not startAtMainMenu, so test a still sees the first start's options screen.
    Phone.start();
  }

  private static OptionsScreen openOptions() throws Exception {
    MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class);
    // Item 1 of the main menu opens the options.
    menu.setFocus(1);
    Phone.press(Phone.FIRE);
    return (OptionsScreen) Phone.waitFor(OptionsScreen.class);
  }

  private static void typeName(String name) throws Exception {
    // The name field is item 1 of the form, and FIRE must reach it, so callers first move the
    // focus to that row. Its Ok command is issued through the display, as the phone would do it.
    TextInputField field = (TextInputField) ((Form) Phone.current()).getItem(1);
    Phone.press(Phone.FIRE);
    TextBox box = (TextBox) Phone.waitFor(TextBox.class);
    box.setString(name);
    Phone.command(TextInputField.getOkCommand(field));
    Phone.waitFor(OptionsScreen.class);
  }

  private static Player music() throws Exception {
    // Reads the private static player by reflection; a null result means no music is playing.
    java.lang.reflect.Field player = SoundManager.class.getDeclaredField("activeSoundPlayer");
    player.setAccessible(true);
    return (Player) player.get(null);
  }

  @Test
  public void a_theFirstStartAsksForTheLanguageAndHelpFallsBackToEnglish() throws Exception {
    OptionsScreen options = (OptionsScreen) Phone.waitFor(OptionsScreen.class);
    Phone.press(Phone.SOFT2);
    // On the first start, SOFT2 does not leave the options screen.
    assertSame(options, Phone.current());
    Phone.press(Phone.RIGHT);
    // RIGHT moves the language from 0 to 1, where the play item reads "Spielen". The help still
    // begins with the English text, since it falls back to English.
    Phone.press(Phone.SOFT1);
    MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class);
    assertEquals(1, CareerStorage.getLanguage());
    assertEquals("Spielen", menu.getString("mainmenu.play", "Play"));
    menu.setFocus(2);
    Phone.press(Phone.FIRE);
    TextScreen help = (TextScreen) Phone.waitFor(TextScreen.class);
    assertTrue(help.lines[0].toString().startsWith("DARE is a racing game"));
    Phone.press(Phone.SOFT2);
  }

  @Test
  public void b_theChosenOptionsAreKept() throws Exception {
    openOptions();
    // LEFT returns to language 0, the name becomes "Anna", and RIGHT changes each of the next
    // three rows. After SOFT1 the asserts find language 0, music on, vibration off and preloading
    // on.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.DOWN);
    typeName("Anna");
    Phone.press(Phone.DOWN);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.SOFT1);
    MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class);
    assertEquals("Play", menu.getString("mainmenu.play", "?"));

    // Name and music are changed in memory, so loadData must bring back the saved values.
    CareerStorage.setPlayerName("Other");
    CareerStorage.setMusicOn(false);
    CareerStorage.loadData();
    assertEquals(0, CareerStorage.getLanguage());
    assertEquals("Anna", CareerStorage.getPlayerName());
    assertTrue(CareerStorage.isMusicOn());
    assertFalse(CareerStorage.isVibrationEnabled());
    assertTrue(CareerStorage.isPreloading());
  }

  @Test
  public void c_anEmptyNameIsTakenAndBackChangesNothing() throws Exception {
    openOptions();
    Phone.press(Phone.DOWN);
    typeName("");
    Phone.press(Phone.DOWN);
    Phone.press(Phone.RIGHT);
    // SOFT2 leaves with the empty name and the change unsaved: the name stays "Anna" and music
    // stays on.
    Phone.press(Phone.SOFT2);
    Phone.waitFor(MainMenu.class);
    assertEquals("Anna", CareerStorage.getPlayerName());
    assertTrue(CareerStorage.isMusicOn());

    openOptions();
    Phone.press(Phone.DOWN);
    typeName("");
    // With SOFT1 the empty name is saved as it is.
    Phone.press(Phone.SOFT1);
    Phone.waitFor(MainMenu.class);
    assertEquals("", CareerStorage.getPlayerName());
  }

  @Test
  public void d_musicOnPlaysTheMidiFileAndOffStopsIt() throws Exception {
    // The music switched on in b plays as a MIDI player; turning it off with LEFT and saving with
    // SOFT1 leaves no player.
    assertEquals("audio/midi", music().getContentType());
    openOptions();
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.SOFT1);
    Phone.waitFor(MainMenu.class);
    assertNull(music());
  }

  @Test
  public void e_aSelectorStepsPastDisabledItemsAndAroundTheEnds() {
    OptionSelector selector = new OptionSelector(new String[] {"a", "b", "c"}, null, 0) {
      public boolean isItemEnabled(int index) {
        return index != 1;
      }
    };
    // Item 1 is disabled: RIGHT from 0 skips to 2, RIGHT from 2 wraps to 0, and LEFT from 0 wraps
    // to 2.
    selector.handleKey(javax.microedition.lcdui.Canvas.RIGHT);
    assertEquals(2, selector.selectedIndex);
    selector.handleKey(javax.microedition.lcdui.Canvas.RIGHT);
    assertEquals(0, selector.selectedIndex);
    selector.handleKey(javax.microedition.lcdui.Canvas.LEFT);
    assertEquals(2, selector.selectedIndex);
  }

  @Test
  public void f_theSoundIndexSkipsCommentsAndLinesWithoutALoopCount() throws Exception {
    // a test index before the game's on the class path
    File index = new File(new File(Phone.class.getResource("/").toURI()), "pkgs/snds/index");
    index.getParentFile().mkdirs();
    // Three UTF lines: a comment line, a line with no loop count, and a valid line with spaces
    // around it and count 3.
    DataOutputStream lines = new DataOutputStream(new FileOutputStream(index));
    lines.writeUTF("// theme.mid 5");
    lines.writeUTF("theme.mid");
    lines.writeUTF(" theme.mid 3 ");
    lines.close();
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream out = System.out;
    PrintStream err = System.err;
    // Both output streams go to one log so the loader's messages can be read. They are restored in
    // finally, and the index is deleted so it no longer stands before the game's own.
    System.setOut(new PrintStream(log, true));
    System.setErr(new PrintStream(log, true));
    try {
      CareerStorage.setMusicOn(true);
      SoundManager.loadSounds();
    } finally {
      System.setOut(out);
      System.setErr(err);
      index.delete();
      SoundManager.releaseSounds();
    }
    String text = log.toString();
    // The line without a count is reported, the trimmed line loads with count 3 as MIDI, and the
    // commented line's count 5 never appears.
    assertTrue(text, text.contains("loop count is not present, line \"theme.mid\""));
    assertTrue(text, text.contains("Sound file: theme.mid loop count 3 content type audio/midi"));
    assertFalse(text, text.contains("loop count 5"));
  }
}
