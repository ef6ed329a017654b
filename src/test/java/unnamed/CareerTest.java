/*
 * Drives a career through the Phone test helper. The static list and race carry over from test to
 * test, and NAME_ASCENDING runs the a_ to e_ methods in that order, so each test starts from the
 * career the one before it left. Races end by placing the player's car on its checkpoints, not by
 * driving it there.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dare.mobile.CarController;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
  private static RaceSelectScreen list;

  private static Listener race;

  @BeforeClass
  public static void openCareer() throws Exception {
    Phone.startAtMainMenu();
    Phone.openGameMenuItem(0);
    list = (RaceSelectScreen) Phone.waitFor(RaceSelectScreen.class);
  }

  // races the focused race of the list with the first owned car
  private static Listener startRace(int card) throws Exception {
    list.setFocus(card);
    Phone.press(Phone.FIRE);
    Phone.waitFor(GarageScreen.class);
    Phone.press(Phone.SOFT1);
    race = (Listener) Phone.waitFor(Listener.class);
    // Waits up to 100 x 50 ms, about 5 seconds, for the race to start.
    for (int i = 0; i < 100 && !race.raceStarted; i++) {
      Thread.sleep(50);
    }
    return race;
  }

  private static CarController player() {
    return race.world.cars.cars[0];
  }

  // the player's car through every checkpoint to the finish
  private static void drivePlayerToTheFinish() throws Exception {
    // Each pass moves the car so its centre lands on the first remaining checkpoint, up to 30
    // times, 150 ms apart.
    for (int i = 0; i < 30 && !player().finished; i++) {
      Node node = (Node) player().checkpoints.elementAt(0);
      ControllerContext context = player().context;
      context.setOffset(node.x - context.resource.centreX, node.y - context.resource.centreY);
      Thread.sleep(150);
    }
    assertTrue(player().finished);
  }

  private static void closeResults() throws Exception {
    Phone.press(Phone.SOFT1);
    // finishRace builds a new list, so the reference is fetched again.
    list = (RaceSelectScreen) Phone.waitFor(RaceSelectScreen.class);
  }

  @Test
  public void a_aNewCareerOpensTheFirstTwoRacesAndTheOpponentTurns() throws Exception {
    assertEquals(4, list.items.size());
    assertTrue(CareerStorage.isRaceOpen(1));
    assertFalse(CareerStorage.isRaceOpen(2));
    RaceCard first = (RaceCard) list.getItem(0);
    Phone.paint();
    // The card's angle field changes between paints 300 ms apart, which shows the card is
    // animated.
    int angle = ((Integer) TrainingTest.field(first, "angle")).intValue();
    Thread.sleep(300);
    assertTrue(((Integer) TrainingTest.field(first, "angle")).intValue() != angle);
    // Card 2 is locked, so FIRE and SOFT1 leave the same list showing.
    list.setFocus(2);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT1);
    assertSame(list, Phone.current());
    Phone.paint();

    // an opponent strip that isn't there: the card shows without the car
    int limit = CachedImage.memoryLimit;
    RaceCard cup = (RaceCard) list.getItem(3);
    ((Race) TrainingTest.field(cup, "race")).imageName = "none";
    list.setFocus(3);
    Phone.paint();
    assertNull(cup.getCarFrame());
    CachedImage.memoryLimit = limit;
  }

  @Test
  public void b_theOpponentDrivesItsLapsAndLosingPaysNothing() throws Exception {
    int cash = CareerStorage.getCash();
    startRace(0);
    // With the race paused, the world is stepped by hand, up to 4000 steps, until the opponent
    // finishes first.
    race.pause();
    CarController opponent = race.world.cars.cars[1];
    for (int i = 0; i < 4000 && !opponent.finished; i++) {
      race.world.cars.relinkItems();
      race.world.cars.resolveCollisions(true, race.world);
      race.race.update();
    }
    assertTrue(opponent.finished);
    race.resume();
    drivePlayerToTheFinish();
    assertEquals(2, dare.mobile.Midlet.getPlayer().place);
    closeResults();
    // Second place pays nothing and opens nothing.
    assertEquals(cash, CareerStorage.getCash());
    assertFalse(CareerStorage.isRaceOpen(2));
  }

  @Test
  public void c_beatingTheOpponentPaysThePriceOnceAndOpensTheNextRace() throws Exception {
    int cash = CareerStorage.getCash();
    startRace(1);
    drivePlayerToTheFinish();
    assertEquals(1, dare.mobile.Midlet.getPlayer().place);
    closeResults();
    assertEquals(cash + 800, CareerStorage.getCash());
    assertTrue(CareerStorage.isRaceOpen(2));
    assertEquals(Boolean.TRUE, TrainingTest.field(list.getItem(1), "showStandings"));
    // resetData followed by loadData shows that the cash and the open race were saved.
    CareerStorage.resetData();
    CareerStorage.loadData();
    assertEquals(cash + 800, CareerStorage.getCash());
    assertTrue(CareerStorage.isRaceOpen(2));
  }

  @Test
  public void d_winningTheCupUnlocksTheLockedCar() throws Exception {
    assertFalse(CareerStorage.isCarUnlocked(0));
    // The cup is card 3; it is opened directly so that card 2 needn't be raced.
    CareerStorage.openRace(3);
    int cash = CareerStorage.getCash();
    startRace(3);
    drivePlayerToTheFinish();
    closeResults();
    assertTrue(CareerStorage.isCarUnlocked(0));
    // The cup adds nothing to the cash, since only a price of 0 or less unlocks the cars.
    assertEquals(cash, CareerStorage.getCash());
  }

  @Test
  public void e_aNewCareerIsAskedForAndCancelChangesNothing() throws Exception {
    int cash = CareerStorage.getCash();
    // SOFT2 leaves the list for the game menu, whose item 1 asks before starting a new career;
    // SOFT2 there cancels.
    Phone.press(Phone.SOFT2);
    GameMenuScreen menu = (GameMenuScreen) Phone.waitFor(GameMenuScreen.class);
    menu.setFocus(1);
    Phone.press(Phone.FIRE);
    Phone.waitFor(ConfirmDialog.class);
    Phone.press(Phone.SOFT2);
    Phone.waitFor(GameMenuScreen.class);
    assertEquals(cash, CareerStorage.getCash());

    Phone.press(Phone.FIRE);
    Phone.waitFor(ConfirmDialog.class);
    // SOFT1 confirms, and the career starts over with 3000 cash, race 2 closed and no cars.
    Phone.press(Phone.SOFT1);
    list = (RaceSelectScreen) Phone.waitFor(RaceSelectScreen.class);
    assertEquals(3000, CareerStorage.getCash());
    assertFalse(CareerStorage.isRaceOpen(2));
    assertEquals(0, CareerStorage.getCarCount());
    assertFalse(CareerStorage.isCarUnlocked(0));
  }
}
