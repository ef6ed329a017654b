package unnamed;

import javax.microedition.midlet.MIDlet;

public final class OptionsScreen extends Form {
  public OptionsScreen(MIDlet midlet, Form parent, int mode) {
    super(midlet, parent, null, null, null, null, null, "options.", false, true);
    throw new IllegalStateException("Options are not built yet");
  }
}
