package unnamed;

import dare.mobile.Midlet;

public final class RaceSelectScreen extends Form {
  public RaceSelectScreen(Midlet midlet, Form parent, boolean freeRace, Race raced) {
    super(midlet, parent, null, null, null, null, Midlet.getBackground(), "race.", false, true);
    throw new IllegalStateException("Races are not built yet");
  }
}
