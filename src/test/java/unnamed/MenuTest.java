/*
 * Starts the game at the main menu and checks its keys, the help screen, the game menu and
 * quitting. It also makes direct checks of career saving, number writing, word wrapping,
 * localisation lookups and the image cache. Every test runs in the one started game, and the name
 * order makes each one begin on the screen the one before left; z quits last.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dare.mobile.Midlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  @BeforeClass
  public static void startGame() throws Exception {
    Phone.startAtMainMenu();
  }

  @Test
  public void a_mainMenuShowsItsItemsAndMovesTheFocusAroundTheEnds() throws Exception {
    MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class);
    // UP on item 0 wraps to the last item, 3, and moves the selected flag; DOWN wraps back to 0.
    assertEquals(4, menu.items.size());
    assertEquals(0, menu.focusIndex);
    Phone.press(Phone.UP);
    assertEquals(3, menu.focusIndex);
    assertTrue(menu.getItem(3).selected);
    assertFalse(menu.getItem(0).selected);
    Phone.press(Phone.DOWN);
    assertEquals(0, menu.focusIndex);
  }

  @Test
  public void b_helpScrollsAndGoesBack() throws Exception {
    // Two DOWN presses from item 0 focus item 2, which opens the help text.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    TextScreen help = (TextScreen) Phone.waitFor(TextScreen.class);
    assertEquals(0, help.scrollY);
    Phone.press(Phone.DOWN);
    // One DOWN scrolls by some positive amount, and one UP returns exactly to 0.
    assertTrue(help.scrollY > 0);
    Phone.press(Phone.UP);
    assertEquals(0, help.scrollY);
    Phone.press(Phone.SOFT2);
    Phone.waitFor(MainMenu.class);

    // with no language chosen yet the help is the default one
    int language = CareerStorage.getLanguage();
    // Phone.press runs on this thread, so the help is built during the FIRE press. The language
    // can therefore be put back right after it, and it is -1 only while the help opens.
    CareerStorage.setLanguage(-1);
    Phone.press(Phone.FIRE);
    CareerStorage.setLanguage(language);
    Phone.waitFor(TextScreen.class);
    Phone.press(Phone.SOFT2);
    Phone.waitFor(MainMenu.class);
  }

  @Test
  public void c_playOpensTheGameMenuAndBackReturns() throws Exception {
    // The main menu from b is still shown; focusing item 0 and pressing FIRE opens the six-item
    // game menu.
    MainMenu menu = (MainMenu) Phone.current();
    menu.setFocus(0);
    Phone.press(Phone.FIRE);
    GameMenuScreen game = (GameMenuScreen) Phone.waitFor(GameMenuScreen.class);
    assertEquals(6, game.items.size());
    assertEquals("Continue your current career", ((ListPanel) game.getItem(0)).ticker.toString());
    Phone.press(Phone.SOFT2);
    // Back must return to the same MainMenu instance, not a new one.
    assertSame(menu, Phone.waitFor(MainMenu.class));
  }

  @Test
  public void d_careerDataComesBackAfterSaving() throws Exception {
    CareerStorage.setCash(1234);
    CareerStorage.setPlayerName("Tester");
    CareerStorage.openRace(5);
    CareerStorage.saveData(false);
    // After the save, a reset and a changed name mean loadData alone has to restore the cash, the
    // name and the opened race.
    CareerStorage.resetData();
    CareerStorage.setPlayerName("Other");
    CareerStorage.loadData();
    assertEquals(1234, CareerStorage.getCash());
    assertEquals("Tester", CareerStorage.getPlayerName());
    assertTrue(CareerStorage.isRaceOpen(5));
  }

  @Test
  public void e_textRules() throws Exception {
    TextBuffer number = new TextBuffer(6);
    // Numbers are right-aligned in the six-character buffer and padded with spaces, so 7 written
    // after 1234 leaves no old digits.
    number.writeNumber(1234, -1, 0, 6);
    assertEquals("  1234", number.toString());
    number.writeNumber(7, -1, 0, 6);
    assertEquals("     7", number.toString());
    number.writeNumber(1234, -1, 0, 6);
    // After 1234, writing 56 with a second argument of 2 still leaves just "    56".
    number.writeNumber(56, 2, 0, 6);
    assertEquals("    56", number.toString());

    GameFont font = Midlet.getSmallFont();
    TextWrapper wrapper = new TextWrapper(new TextBuffer("aa bb cc Supercalifragilistic"), 0);
    // The width fits "aa bb " plus one pixel, so the first line is "aa bb". The long word has to
    // be split with dashes, each line stays strictly narrower than the width, and the lines joined
    // without dashes and spaces give back every letter.
    int width = font.stringWidth("aa bb ") + 1;
    wrapper.wrap(width, font);
    assertEquals("aa bb", wrapper.lines[0].toString());
    String joined = "";
    for (int i = 0; i < wrapper.lines.length; i++) {
      assertTrue(font.width(wrapper.lines[i]) < width);
      joined += wrapper.lines[i].toString().replace("-", "").replace(" ", "");
    }
    assertEquals("aabbccSupercalifragilistic", joined);

    wrapper = new TextWrapper(new TextBuffer("aa\nbb cc"), 0);
    // The newline forces a break, so there are two lines even at double width.
    wrapper.wrap(width * 2, font);
    assertEquals(2, wrapper.lines.length);
    assertEquals("aa", wrapper.lines[0].toString());
    assertEquals("bb cc", wrapper.lines[1].toString().trim());
    // narrower than a letter and a dash: a letter a line
    wrapper = new TextWrapper(new TextBuffer("abc"), 0);
    wrapper.wrap(font.stringWidth("a"), font);
    assertEquals(3, wrapper.lines.length);

    Localization garage = new Localization("garage.");
    // A key from another section, "mainmenu.play", is not found through this object and returns
    // the given default "?".
    assertEquals("Buy", garage.getString("garage.buy", "?"));
    assertEquals("Ok", garage.getString(".ok", "?"));
    assertEquals("?", garage.getString("mainmenu.play", "?"));
  }

  @Test(timeout = 20000)
  public void f_imagesAreReadFromTheirPackageAndTheOldestIsEvicted() throws Exception {
    CachedImage logo = new CachedImage("/pkgs/imgs/dare.gpf");
    // The package's first image is 120 x 36, and knownSize counts 4 bytes a pixel: 4 * 120 * 36 =
    // 17280. Index 1 lies past the package's images, so loadImage throws.
    assertEquals(120, logo.getImage().getWidth());
    assertEquals(36, logo.getImage().getHeight());
    assertEquals(4 * 120 * 36, logo.knownSize);
    try {
      logo.loadImage(1, 0, 0);
      fail("an index past the package's images");
    } catch (java.io.IOException e) {
      assertEquals("Bad image index", e.getMessage());
    }

    CachedImage background = new CachedImage("/pkgs/imgs/bg.gpf");
    int limit = CachedImage.memoryLimit;
    // The limit is lowered to one 176 x 220 image at 4 bytes a pixel (154880 bytes), so loading
    // the background has to evict the older logo. The limit is restored straight after.
    CachedImage.memoryLimit = 4 * 176 * 220;
    background.getImage();
    CachedImage.memoryLimit = limit;
    assertNull(logo.image);
    assertNotNull(background.image);

    // a missing file fails, however full the cache
    Phone.paint();
    // Logos are loaded again and again until the cache holds over 100000 bytes; the missing file
    // then surfaces as a RuntimeException mentioning "File not found".
    while (CachedImage.getCacheBytes() < 100000) {
      new CachedImage("/pkgs/imgs/dare.gpf").getImage();
    }
    try {
      new CachedImage("/pkgs/imgs/none.gpf").getImage();
      fail("a file that isn't there");
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().indexOf("File not found") != -1);
    }
    CachedImage.memoryLimit = limit;
  }

  @Test
  public void z_theRightSoftKeyQuits() throws Exception {
    Midlet game = (Midlet) Phone.midlet();
    Phone.waitFor(MainMenu.class);
    Phone.press(Phone.SOFT2);
    // The right soft key ends the midlet; the loop polls up to 100 x 50 ms = 5 s for the current
    // MIDlet to change.
    for (int i = 0; i < 100 && Phone.midlet() == game; i++) {
      Thread.sleep(50);
    }
    assertNotSame(game, Phone.midlet());
  }
}
