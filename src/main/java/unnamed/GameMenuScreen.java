/*
 * Game menu form with six entries, built in buildMenu in this order: continue, new career,
 * multiplayer, training, garage and back; goBack relies on back staying at index 5. The entries
 * that start races or multiplayer first show the loading screen, then hide this screen and build
 * the next one on a new thread, reporting any exception through Midlet.fatalError. Each anonymous
 * subclass captures the enclosing screen in an owner field and reaches private members through the
 * static accessors at the end.
 */
package unnamed;

import dare.mobile.Midlet;

import javax.microedition.lcdui.Image;

public final class GameMenuScreen extends Form {
  private int menuIndex = 0;

  private Midlet midlet;

  private MainMenu owner;

  /**
   * The background image is saved before loadResources and put back afterwards, so loading
   * resources does not replace it.
   */
  public GameMenuScreen(Midlet core, MainMenu owner) {
    super(core, owner, null, null, null, null, Midlet.getBackground(), "gamemenu.", false, true);
    this.owner = owner;
    midlet = core;
    init();
    Image tmp = backgroundImage.getImage();
    loadResources();
    backgroundImage.image = tmp;
  }

public final void onStart(){
  }

  /**
   * Same as startCareerRace except that it passes true for RaceSelectScreen's boolean argument.
   */
  public void startFreeRace() {
    Midlet.show(Midlet.getLoadingScreen());
    new Thread() {

 private final GameMenuScreen owner;

{
  owner = GameMenuScreen.this;
}   public void run() {
   try {
    // This screen is hidden before the next screen is built on this thread.
    owner.hide();
    new RaceSelectScreen(owner.midlet, owner, true, null);
  } catch (Exception e) {
    Midlet.fatalError("Can't open race select screen (" + e.getClass() + " with message: " + e.getMessage() + ")");
    e.printStackTrace();
   }
  }
}.start();
  }

  /**
   * Builds Listener2 from this screen's midlet and the screen itself, again off the calling thread
   * after the loading screen is shown.
   */
  public void startMultiplayer() {
    Midlet.show(Midlet.getLoadingScreen());
    new Thread() {

     private final GameMenuScreen owner;

    {
      owner = GameMenuScreen.this;
    }   public void run() {
       try {
        owner.hide();
        new Listener2(GameMenuScreen.getMidlet(owner), owner);
      } catch (Exception e) {
        Midlet.fatalError("Can't open race select screen (" + e.getClass() + " with message: " + e.getMessage() + ")");
        e.printStackTrace();
       }
      }
    }.start();
  }

  /**
   * Private; the menu entries reach it through launchCareerRace.
   */
  private void startCareerRace() {
    Midlet.show(Midlet.getLoadingScreen());
    new Thread() {

    private final GameMenuScreen owner;

   {
     owner = GameMenuScreen.this;
   }   public void run() {
          try {
           owner.hide();
           new RaceSelectScreen(owner.midlet, owner, false, null);
         } catch (Exception e) {
           Midlet.fatalError("Can't open race select screen (" + e.getClass() + " with message: " + e.getMessage() + ")");
           e.printStackTrace();
         }
    }
   }.start();
  }

  /**
   * Unlike the race entries, this builds GarageScreen on the calling thread without a loading
   * screen, and passes the current focus index.
   */
  public void openGarage() {
    new GarageScreen(midlet, this, 0, 0, focusIndex, true, null);
  }

  @Override
  public void goBack() {
    getItem(5).handleKey(FIRE);
  }

  @Override
  public void buildMenu() {
    setTicker(new TextBuffer(getString("mainmenu.ticker", "Copygight (C) 2008 Sample Games. All right reserved. Please visit our site: www.samplegames.example")), false);
    final ListPanel continueItem = new ListPanel(getString("gamemenu.continue.text", "Continue"), null, getString("gamemenu.continue.ticker", "Continue your current career")) {
   private final GameMenuScreen owner;

  {
    owner = GameMenuScreen.this;
  }   public void onUpdate() {
        // Continuing leaves career data as stored and goes straight to the career race selection.
        GameMenuScreen.launchCareerRace(owner);
      }
    };
    ListPanel newCareerItem = new ListPanel(getString("gamemenu.newcareer.text", "New carreer"), null, getString("gamemenu.newcareer.ticker", "Begin new career. Your current career progress will be lost")) {

  private final GameMenuScreen owner;

 {
   owner = GameMenuScreen.this;
 }     public void onUpdate() {
        // Confirmation dialog blocks, so it runs off the UI thread
        Thread confT = new Thread() {
          public void run() {
            // Only a confirmed dialog wipes career state and opens the career race selection;
            // cancelling changes nothing.
            if (ConfirmDialog.ask(owner, owner.getString("gamemenu.warnnewcarier", "All game progress will be lost. Are you agree?"), owner.getString(".warning", "Warning!"), owner.getString(".ok", "Ok"), owner.getString(".cancel", "Cancel"), owner.backgroundImage)) {
              CareerStorage.resetData();
              GameMenuScreen.launchCareerRace(owner);
            }
          }
        };
        confT.start();
      }
    };
    ListPanel multiplayerItem = new ListPanel(getString("gamemenu.multiplayer.text", "Multiplayer"), null, getString("gamemenu.multiplayer.ticker", "Play with your friend via bluetooth")) {

  private final GameMenuScreen owner;

 {
   owner = GameMenuScreen.this;
 }     public void onUpdate() {
        owner.startMultiplayer();
      }
    };
    ListPanel raceItem = new ListPanel(getString("gamemenu.freerace.text", "Training"), null, getString("gamemenu.freerace.ticker", "Begin your own single race")) {

 private final GameMenuScreen owner;

{
  owner = GameMenuScreen.this;
}   public void onUpdate() {
        owner.startFreeRace();
      }
    };
    ListPanel garageItem = new ListPanel(getString("gamemenu.garage.text", "Garage"), null, getString("gamemenu.garage.ticker", "Buy and sale cars, tuning and respray your cars")) {

 private final GameMenuScreen owner;

{
  owner = GameMenuScreen.this;
}   public void onUpdate() {
        owner.openGarage();
      }
    };
    ListPanel backItem = new ListPanel(getString(".back", "Back"), null, getString("gamemenu.back.ticker", "Return to main menu")) {

       private final GameMenuScreen owner;

      {
        owner = GameMenuScreen.this;
      }     public void onUpdate() {
        // Going back asks the owning MainMenu to load its resources again.
        GameMenuScreen.getOwner(owner).loadResources();
      }

    };
    setTitle(getString("gamemenu.title", "Game menu"), null, false);
    addItem(continueItem);
    addItem(newCareerItem);
    addItem(multiplayerItem);
    addItem(raceItem);
    addItem(garageItem);
    addItem(backItem);

    setFont(Midlet.getMenuFont(), true);

    // Uses the index remembered by restoreSelection, which is 0 on first build.
    setFocus(menuIndex);
  }

  /**
   * Remembers the current focus, so the next buildMenu focuses the same entry.
   */
  public void restoreSelection() {
    menuIndex = focusIndex;
    refresh();
  }

  /**
   * Static accessors let the anonymous subclasses reach private fields and methods of a given
   * screen.
   */
  public static Midlet getMidlet(GameMenuScreen screen) {
    return screen.midlet;
  }

  public static void launchCareerRace(GameMenuScreen screen) {
    screen.startCareerRace();
  }

  public static MainMenu getOwner(GameMenuScreen screen) {
    return screen.owner;
  }
}
