/*
 * Main menu form whose Play, Options, Help and Quit entries open the game menu, the options screen
 * or a help text screen, or end the application. buildMenu adds the four entries, applies the menu
 * font and focuses the index that restoreSelection last saved. Help text is read from a
 * language-specific resource of UTF strings. If that fails, it falls back to an English file and
 * then to a single error line.
 */
package unnamed;

import dare.mobile.Midlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class MainMenu extends Form {

  private int selectedIndex = 0;

  public MainMenu(Midlet midlet) {
    super(midlet, null, null, new CachedImage("/pkgs/imgs/dare.gpf"), null, null,
        Midlet.getBackground(), "mainmenu.", false, true);

    this.init();
    this.loadResources();
  }

  public static void handlePlay(final MainMenu menu) {
    menu.showGameMenu();
  }

  public static void handleOptions(final MainMenu menu) {
    menu.showOptions();
  }

  public static TextBuffer[] readHelpFile(MainMenu menu, String file)
      throws IOException {
    return menu.readHelpItems(file);
  }

  public final void buildMenu() {
    setTicker(new TextBuffer(
        getString("mainmenu.ticker",
            "Copyright (C) 2008 Acme Games. All rights reserved. "
                + "Please visit our site: WWW.ACME.EXAMPLE")));
    final ListPanel play = new ListPanel(getString("mainmenu.play", "Play")) {
      public final void onUpdate() {
        MainMenu.handlePlay(MainMenu.this);
      }
    };
    final ListPanel options = new ListPanel(getString("mainmenu.options",
        "Options")) {
      public final void onUpdate() {
        MainMenu.handleOptions(MainMenu.this);
      }
    };
    final ListPanel help = new ListPanel(getString("mainmenu.help", "Help")) {
      public final void onUpdate() {
        // The language index from CareerStorage selects an entry of the language list. -1 means no
        // language is chosen and maps to en_US.
        String langList[] = Localization.loadLanguageList(true);
        String path = "/lang/help/"
            + (CareerStorage.getLanguage() == -1 ? "en_US"
                : langList[CareerStorage.getLanguage()]) + ".txt";
        System.out.println("Getting help from file: " + path);

        TextBuffer[] helpItems;
        try {
          helpItems = MainMenu.readHelpFile(MainMenu.this, path);
        } catch (IOException e) {
          System.out
              .println("WARNING: Can't read help file " + path
                  + ", will read default file (en_US)");
          e.printStackTrace();

          // The second attempt reads the English file. If that also fails, a one-line buffer
          // naming the originally requested path is shown, so the help screen always gets at least
          // one item.
          try {
            helpItems = MainMenu.readHelpFile(MainMenu.this, "/lang/help/en_US.txt");
          } catch (IOException e1) {
            System.out
                .println("WARNING: Can't read read default file (en_US)");
            e1.printStackTrace();
            helpItems = new TextBuffer[1];
            helpItems[0] = new TextBuffer(
                "Error reading help file: " + path);
          }
        }

        TextScreen sc = new TextScreen(MainMenu.this, helpItems,
            Midlet.getBackground(), MainMenu.this.getString("mainmenu.helptitle",
                "HELP"), MainMenu.this.getString(".back", "Back"), null);
        Midlet.show(sc);
      }
    };
    final ListPanel quit = new ListPanel(getString("mainmenu.quit", "Quit")) {
      public final void onUpdate() {
        ((Midlet) MainMenu.this.midlet).destroyApp(false);
      }
    };

    this.addItem(play);
    this.addItem(options);
    this.addItem(help);
    this.addItem(quit);
    // A failure while creating the menu font gets a different message from a failure in setFont
    // below. Both become IllegalArgumentException carrying the original exception class and
    // message.
    try {
      Midlet.getMenuFont();
    } catch (Exception e) {
      throw new IllegalArgumentException(" create font error "
          + e.getClass() + " message " + e.getMessage());
    }

    try {
      setFont(Midlet.getMenuFont(), true);
    } catch (Exception e) {
      throw new IllegalArgumentException(" set font error "
          + e.getClass() + " message " + e.getMessage());
    }
    // Focuses the entry saved by restoreSelection, or Play (index 0) before any save.
    setFocus(selectedIndex);
  }

  public final void restoreSelection() {
    selectedIndex = focusIndex;
    refresh();
  }

  private void showGameMenu() {
    new GameMenuScreen((Midlet) midlet, this);
  }

  private void showOptions() {
    new OptionsScreen(midlet, this, 2);
  }

  public final void goBack() {
    // Index 3 is the Quit entry, the last one buildMenu adds.
    getItem(3).handleKey(FIRE);
  }

  // Reads the help text, stored as a sequence of UTF strings, one per line.
  private TextBuffer[] readHelpItems(String file) throws IOException {
    InputStream is = getClass().getResourceAsStream(file);

    if (is != null) {
      DataInputStream dis = new DataInputStream(is);
      Vector lines = new Vector();

      try {
        // Reads until available reports no more bytes. Each entry is a length-prefixed modified
        // UTF-8 string as written by DataOutputStream.writeUTF. A truncated entry throws
        // EOFException, an IOException, which sends the help handler to its fallback.
        while (dis.available() > 0) {
          String s = dis.readUTF();
          lines.addElement(s);
        }
      } finally {
        // Closing in finally releases the stream even when a read fails part way.
        dis.close();
      }

      TextBuffer textLines[] = new TextBuffer[lines.size()];
      for (int i = 0; i < lines.size(); i++) {
        textLines[i] = new TextBuffer((String) lines.elementAt(i));
      }

      return textLines;
    }

    // A missing resource (null stream) is reported as IOException, so the help handler treats it
    // like a read error.
    throw new IOException("File not found: " + file);
  }
}
