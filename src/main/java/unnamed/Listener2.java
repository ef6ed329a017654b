package unnamed;

import dare.mobile.Midlet;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

  /**
   * <p>
   * The multiplayer menu: Connect joins the race server named by the MIDlet's
   * DARE-Server attribute, then the garage asks for the car.
   * </p>
   */
public final class Listener2 extends Form {
  /**
   * Null until a connection opens; choose and onReturn use it.
   */
  private RemoteSession session;

  // its ticker tells how the session goes
  private ListPanel connect;

  public Listener2(Midlet midlet, Form parent) {
    super(midlet, parent, null, null, null, null, Midlet.getBackground(), "multiplayer.", false, true);
    setTitle(getString("multiplayer.title", "Multiplayer"), null, false);
    init();
    loadResources();
  }

  public final void buildMenu() {
    addItem(connect = new ListPanel(getString("multiplayer.connect", "Connect"), null,
        getString("multiplayer.name", "Your name") + ": " + CareerStorage.getPlayerName()) {
      public void onUpdate() {
        // Opening a connection can block, so it runs on its own thread and the menu stays
        // responsive.
        new Thread() {
          public void run() {
            connect(midlet.getAppProperty("DARE-Server"));
          }
        }.start();
      }
    });
    addItem(new ListPanel(getString(".back", "Back")) {
      public void onUpdate() {
        goBack();
      }
    });
    setFocus(0);
  }

  // A connection that fails says why and stays here.
  final void connect(String url) {
    try {
      // The cast is inside the try, so a URL that opens some other kind of connection is reported
      // like any failed connection.
      session = new RemoteSession(CareerStorage.getPlayerName(), (StreamConnection) Connector.open(url), this);
    } catch (Exception e) {
      status(getString("multiplayer.noconnect", "Can't connect") + ": " + e.getMessage());
      refresh();
      return;
    }
    // The garage opens only after the session is set, with this form as both its parent and its
    // listener.
    hide();
    new GarageScreen((Midlet) midlet, this, 4, 0, 0, true, this) {
      public void onCarChosen(int car, int colour, int tuning) {
        choose(car, colour, tuning);
      }
    };
  }

  // the car for the race: the session answers the server's LOAD with it
  private void choose(int car, int colour, int tuning) {
    status(getString("multiplayer.wait", "Waiting for the race"));
    loadResources();
    // notifyAll needs the session's monitor. Setting colour, tuning and car in the same block
    // means a thread woken by it sees all three together.
    synchronized (session) {
      RemoteSession.setColour(session, colour);
      RemoteSession.setTuning(session, tuning);
      RemoteSession.setCarId(session, car);
      session.notifyAll();
    }
  }

  // back from the garage without a car
  public void onReturn() {
    // Only the garage opened in connect leads here, so the session is set.
    session.close();
    status(getString("multiplayer.closed", "The session is closed"));
  }

  public static void resetGlobals() {
    SoundManager.resetAll();
    CachedImage.clearAll();
  }

  public void show() {
    loadResources();
  }

  public void selectItem(int index) {
    setFocus(index);
  }

  // 1: the session is closed
  public void setMode(int mode) {
    // Other modes only repaint.
    if (mode == 1) {
      status(getString("multiplayer.closed", "The session is closed"));
    }
    refresh();
  }

  private void status(String text) {
    // Status text runs as the ticker of Connect, and focus moves to that item so it can be seen.
    connect.ticker = new TextBuffer(text);
    setFocus(0);
  }
}
