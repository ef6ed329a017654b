/*
 * Drives the garage screen of a started game by its keys and checks the career storage after each
 * step. The tests share one GarageScreen and the cash, car and tuning state left by earlier tests,
 * so the name order runs a to e in sequence. Buying and selling leaves 500 cash, the resprays
 * bring it to 200, tuning from a fresh 2000 leaves 750, d reads that back after saving, and e
 * sells the tuned car from there.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GarageTest {
  /**
   * Set once in openGarage and replaced in e after the garage is opened again.
   */
  private static GarageScreen garage;

  @BeforeClass
  public static void openGarage() throws Exception {
    Phone.startAtMainMenu();
    // Item 4 of the game menu opens the garage; waitFor paints it once, and the cast needs the
    // shown screen to be a GarageScreen.
    Phone.openGameMenuItem(4);
    garage = (GarageScreen) Phone.waitFor(GarageScreen.class);
  }

  /**
   * Focuses a garage item, presses FIRE and asserts the screen's mode before painting; here item 0
   * gives mode 1, item 1 mode 2 and item 2 mode 3.
   */
  private static void openMode(int item, int mode) throws Exception {
    garage.setFocus(item);
    Phone.press(Phone.FIRE);
    assertEquals(mode, GarageScreen.getMode(garage));
    Phone.paint();
  }

  @Test
  public void a_carsAreBoughtAndSoldButNotLockedOrTooDearOnes() throws Exception {
    CareerStorage.setCash(5000);
    openMode(0, 1);
    // The selection starts on car 1, and RIGHT moves it to car 2.
    assertEquals(1, GarageScreen.getSelectedIndex(garage));
    Phone.press(Phone.RIGHT);
    // Car 2 costs 2500: buying takes 5000 down to 2500 and removes it from sale, and a second
    // SOFT2 sells it back to 5000.
    Phone.press(Phone.SOFT2);
    assertEquals(2500, CareerStorage.getCash());
    assertFalse(CareerStorage.isForSale(2));
    Phone.press(Phone.SOFT2);
    assertEquals(5000, CareerStorage.getCash());
    assertTrue(CareerStorage.isForSale(2));

    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    // Two RIGHT presses from car 2 end on car 0, so the selection wraps past the last car.
    assertEquals(0, GarageScreen.getSelectedIndex(garage));
    Phone.paint();
    // Car 0 can't be bought: cash stays 5000 and the car stays for sale.
    Phone.press(Phone.SOFT2);
    assertEquals(5000, CareerStorage.getCash());
    assertTrue(CareerStorage.isForSale(0));

    // At 3000 cash car 3 is too dear, so SOFT2 changes neither the cash nor its sale state.
    CareerStorage.setCash(3000);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.SOFT2);
    assertEquals(3000, CareerStorage.getCash());
    assertTrue(CareerStorage.isForSale(3));

    // LEFT from car 3 returns to car 2: 3000 - 2500 = 500.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.SOFT2);
    assertEquals(500, CareerStorage.getCash());
    Phone.press(Phone.SOFT1);
    assertEquals(0, GarageScreen.getMode(garage));
  }

  @Test
  public void b_aResprayIsPaidAndKeptOnlyWithOk() throws Exception {
    // Mode 2 is the respray; SOFT1 pays the colour-0 price out of the 500 and gives car 2 colour
    // 0.
    openMode(1, 2);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.SOFT1);
    assertEquals(500 - CareerStorage.getColourPrice(0), CareerStorage.getCash());
    assertEquals(0, CareerStorage.getCarColour(2));

    openMode(1, 2);
    Phone.press(Phone.RIGHT);
    // SOFT2 leaves the respray: the mode returns to 0, the colour stays 0 and cash ends at 200.
    Phone.press(Phone.SOFT2);
    assertEquals(0, GarageScreen.getMode(garage));
    assertEquals(0, CareerStorage.getCarColour(2));
    assertEquals(200, CareerStorage.getCash());
  }

  @Test
  public void c_aTuningPackageIsPaidAndKept() throws Exception {
    CareerStorage.setCash(2000);
    openMode(2, 3);
    Phone.press(Phone.RIGHT);
    // The first package for car 2 costs 1250, half of the car's 2500, so 2000 - 1250 = 750.
    Phone.press(Phone.SOFT1);
    assertEquals(2000 - 1250, CareerStorage.getCash());
    assertEquals(1, CareerStorage.getCarTuning(2));
    // A package already bought costs 0, while package 2 on a 2500 car costs 1250; tuning 3 raises
    // a stat of 50 to 55.
    assertEquals(0, CareerStorage.getPackageCost(2, 1, 2500));
    assertEquals(1250, CareerStorage.getPackageCost(2, 2, 2500));
    assertEquals(55, CareerStorage.getTunedStat(50, 3));
  }

  @Test
  public void d_backSavesTheGarage() throws Exception {
    Phone.press(Phone.SOFT2);
    Phone.waitFor(GameMenuScreen.class);
    // Cash is zeroed and the data reset before loading, so every asserted value has to come from
    // what leaving the garage saved.
    CareerStorage.setCash(0);
    CareerStorage.resetData();
    CareerStorage.loadData();
    assertEquals(750, CareerStorage.getCash());
    assertFalse(CareerStorage.isForSale(2));
    assertEquals(0, CareerStorage.getCarColour(2));
    assertEquals(1, CareerStorage.getCarTuning(2));
    assertEquals(2, CareerStorage.getSelectedCar());
  }

  @Test
  public void e_sellingATunedCarPaysItsTuningAndResetsIt() throws Exception {
    // FIRE on the game menu opens the garage again, and the buy mode starts on the saved car 2.
    Phone.press(Phone.FIRE);
    garage = (GarageScreen) Phone.waitFor(GarageScreen.class);
    openMode(0, 1);
    assertEquals(2, GarageScreen.getSelectedIndex(garage));
    Phone.press(Phone.SOFT2);
    // The sale pays the car's 2500 plus 2500 / 30 = 83 (integer division) for its tuning, then
    // clears the tuning and package 1's bought flag.
    assertEquals(750 + 2500 + 2500 / 30, CareerStorage.getCash());
    assertEquals(0, CareerStorage.getCarTuning(2));
    assertFalse(CareerStorage.isPackageBought(1, 2));
  }
}
