/*
 * Keeps the whole player profile in static fields: settings, cash, each car's colour, tuning and
 * bought packages, and bit masks for cars for sale, open races, unlocked cars and owned types. It
 * saves the profile as a single record in the RMS store named "store". loadData must run before
 * saveData because it opens the store that saveData writes to; on a first run it loads defaults
 * and creates the store. saveData deletes every record and writes a fresh one whose field order
 * must match loadData exactly, so a new field has to go at the same position in both. Mask state
 * is read and changed through helpers that test, set or flip one bit per id.
 */
package unnamed;

import dare.mobile.CarController;
import dare.mobile.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class CareerStorage {
  private static RecordStore store;
  private static boolean storeMissing = false;

  private static String playerName = "Player";
  private static int language = -1;
  private static int selectedCar = 1;
  private static int carCount = 0;
  private static int[] carColours; // respray colour of each car, -1 for none
  private static int[] carTunings;
  /**
   * Default has bits 0 to 62 set except bit 1; resetData restores the same value.
   */
  private static long forSaleBits = 0x7ffffffffffffffdl;
  private static long careerProgress = 0x0l;
  private static long openRaces = 0x0l;
  private static long seasonCounter = 0x0l;
  /**
   * Default has bits 0 to 62 set except bit 0; resetData restores the same value.
   */
  private static long unlockedCars = 0x7ffffffffffffffel;
  private static byte[] carPackages;
  private static boolean musicOn = false;
  private static boolean musicEnabled = true;

  /**
   * Indexed by colour index; getColourPrice bounds-checks against this table's length before it
   * reads colourPriceTable, so both tables must keep the same length (27 entries each).
   */
  private static int[] colourTable = new int[]{
      168430090,
      506671923,
      345873564,
      301989887,
      260505600,
      250609664,
      419563073,
      303443626,
      507464140,
      285237765,
      341881188,
      258732031,
      342281216,
      251606784,
      352275712,
      281857024,
      365743104,
      211746968,
      251592947,
      352089042,
      348510917,
      315411711,
      285238886,
      335570534,
      208037376,
      168430125,
      304611414
  };

  private static int[] colourPriceTable = new int[]{
      300,
      200,
      250,
      300,
      200,
      300,
      250,
      300,
      350,
      200,
      250,
      250,
      400,
      400,
      500,
      400,
      450,
      250,
      300,
      400,
      300,
      350,
      200,
      250,
      200,
      300,
      350
  };

  private static int cash = 3000;
  private static boolean soundEnabled = true;
  private static boolean vibrationEnabled = true;
  private static int maxBudget = 5000000;
  private static int pointsLimit = 1000;
  private static int transmission = 1;
  private static int preloading = 0;
  private static int hardMode = 1;
  private static long ownedMask = 0x0;

  public static int leftSoftKey = -6;
  public static int rightSoftKey = -7;
  public static int backKey = -11;

  /**
   * Reads only the first record the enumeration returns, which is the single record saveData
   * leaves in the store.
   */
  public final static void loadData() throws IOException {
    try {
      try {
        store = RecordStore.openRecordStore("store", false);
        RecordEnumeration ra = store.enumerateRecords(null, null, true);
        byte[] raw = ra.nextRecord();
        ByteArrayInputStream bis = new ByteArrayInputStream(raw);

        DataInputStream dis = new DataInputStream(bis);
        // Format marker that saveData writes as 1; it is read and discarded, not checked.
        dis.readInt();

        language = dis.readInt();
        playerName = dis.readUTF();
        selectedCar = dis.readInt();
        carCount = dis.readInt();
        // Arrays are sized from the stored count, so the per-car loop reads exactly as many
        // entries as saveData wrote.
        carColours = new int[carCount];
        carTunings = new int[carCount];
        carPackages = new byte[carCount];
        for (int i = 0; i < carCount; ++i) {
          carColours[i] = dis.readInt();
          carTunings[i] = dis.readInt();
          carPackages[i] = dis.readByte();
        }
        forSaleBits = dis.readLong();
        careerProgress = dis.readLong();
        openRaces = dis.readLong();
        seasonCounter = dis.readLong();
        cash = dis.readInt();

        musicEnabled = dis.readBoolean();
        musicOn = dis.readBoolean();
        maxBudget = dis.readInt();
        // Stored as a short, so only values from -32768 to 32767 survive a save and reload.
        pointsLimit = dis.readShort();

        unlockedCars = dis.readLong();

        // These three are stored as single signed bytes, so only values from -128 to 127 survive a
        // save and reload.
        transmission = dis.readByte();
        preloading = dis.readByte();
        hardMode = dis.readByte();

        ownedMask = dis.readLong();

        dis.close();
      } catch (RecordStoreNotFoundException e) {
        storeMissing = true;
        resetData();
        store = RecordStore.openRecordStore("store", true);
      }
    } catch (Exception e) {
      Midlet.fatalError("Error opening storage: " + e.getClass() +  " with message " + e.getMessage());
      e.printStackTrace();
      System.out.println("WARNING: All data from storage will be lost");
      resetData();
    }
  }

  /**
   * With closeStorage true the store is closed afterwards; a later save then fails with
   * RecordStoreNotOpenException, which is rethrown as an IOException.
   */
  public final static void saveData(boolean closeStorage) throws IOException {
    try {
      // Deleting every record first leaves exactly one record after the add below, and that is the
      // record loadData reads.
      RecordEnumeration re = store.enumerateRecords(null, null, false);

      while (re.hasNextElement()) {
        store.deleteRecord(re.nextRecordId());
      }

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      // Format marker that loadData reads and skips.
      dos.writeInt(1);
      dos.writeInt(language);
      dos.writeUTF(playerName);
      dos.writeInt(selectedCar);
      dos.writeInt(carCount);

      System.out.println("Saved cars: " + carCount);

      for (int i = 0; i < carCount; ++i) {
        dos.writeInt(carColours[i]);
        dos.writeInt(carTunings[i]);
        dos.writeByte(carPackages[i]);
      }
      dos.writeLong(forSaleBits);
      dos.writeLong(careerProgress);
      dos.writeLong(openRaces);
      dos.writeLong(seasonCounter);
      dos.writeInt(cash);

      dos.writeBoolean(musicEnabled);
      dos.writeBoolean(musicOn);
      dos.writeInt(maxBudget);
      dos.writeShort(pointsLimit);

      dos.writeLong(unlockedCars);

      dos.writeByte(transmission);
      dos.writeByte(preloading);
      dos.writeByte(hardMode);

      dos.writeLong(ownedMask);

      dos.flush();

      byte[] raw = bos.toByteArray();
      store.addRecord(raw, 0, raw.length);
      dos.close();
      // Cleared only after the record has been written successfully.
      storeMissing = false;
      if (closeStorage) {
        store.closeRecordStore();
      }
    } catch (RecordStoreNotOpenException e) {
      throw new IOException("Record store is not open: was init() fault?");
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException("Can't save record store (" + e.getClass() + " with message: " + e.getMessage() + ")");
    }
  }

  public static boolean isStoreMissing() {
    return storeMissing;
  }

  public static void setLanguage(int index) {
    language = index;
  }

  public static String getPlayerName() {
    return playerName;
  }

  public static void setPlayerName(String name) {
    playerName = name;
  }

  public static int getLanguage() {
    return language;
  }

  public static int getSelectedCar() {
    return selectedCar;
  }

  public static void setSelectedCar(int car) {
    selectedCar = car;
  }

  public static int getCarCount() {
    return carCount;
  }

  /**
   * Restores only career state; player name, language, music, transmission, preloading and hard
   * mode are kept. Car arrays become null, so initCars must run before any per-car accessor is
   * used. Setting openRaces to 3 opens races 0 and 1.
   */
  public static void resetData() {
    carCount = 0;
    carColours = null;
    carTunings = null;
    carPackages = null;
    selectedCar = 1;
    forSaleBits = 0x7ffffffffffffffdl;
    careerProgress = 0x0l;
    openRaces = 0x3;
    seasonCounter = 0x3;
    cash = 3000;
    unlockedCars = 0x7ffffffffffffffel;
    ownedMask = 0x0;
  }

  /**
   * Each car starts with colour -1 (no respray), tuning 0 and package mask 1, meaning only bit 0
   * is set.
   */
  public static void initCars(int count) {
    System.out.println("Init cars: " + count);
    carCount = count;
    carColours = new int[carCount];
    carTunings = new int[carCount];
    carPackages = new byte[carCount];
    for (int i = 0; i < carCount; ++i) {
      carColours[i] = -1;
      carTunings[i] = 0;
      carPackages[i] = 1;
    }
  }

  /**
   * An out-of-range index, such as -1 for an unresprayed car, yields defValue instead of a table
   * entry.
   */
  public static int getColourOr(int index, int defValue) {
    if ((index < 0) || (index >= getColourCount())) {
      return defValue;
    }
    return colourTable[index];
  }

  public static int getColourCount() {
    return colourTable.length;
  }

  /**
   * Out-of-range indexes, including -1 for no respray, cost 0.
   */
  public static int getColourPrice(int index) {
    if ((index >= 0) && (index < getColourCount()))
      return colourPriceTable[index];
    else
      return 0;
  }

  public static int getCarColour(int index) {
    return carColours[index];
  }

  public static void setCarColour(int carId, int colour) {
    carColours[carId] = colour;
  }

  public static int getCash() {
    return cash;
  }

  public static void setCash(int value) {
    cash = value;
  }

  public static boolean isForSale(int id) {
    if ((forSaleBits & (1 << id)) != 0) {
      return true;
    } else {
      return false;
    }
  }

  public static void setForSale(int id) {
    forSaleBits |= (1 << id);
  }

  /**
   * Flips the car's bit, so two calls with the same id leave the mask unchanged.
   */
  public static void toggleForSale(int id) {
    forSaleBits ^= (1 << id);
  }

  public static int getCarTuning(int carId) {
    return carTunings[carId];
  }

  public static void setCarTuning(int value, int carId) {
    System.out.println("Set car tuning! " + carId + " " + value);
    carTunings[carId] = value;
  }

  /**
   * Free when the package is already bought, or when flag is 0 or less; otherwise 1000 plus a
   * tenth of price, e.g. a price of 25000 gives 1000 + 2500 = 3500.
   */
  public static int getPackageCost(int carId, int flag, int price) {
    int result;
    if (isPackageBought(flag, carId)) {
      result = 0;
    } else {
      result = 1000 + (price / 10);
    }
    return result;
  }

  /**
   * Each car's packages share one byte, so flag must lie between 1 and 7 for its bit to fit.
   */
  public static void setPackageBought(int flag, int carId) {
    long flagBit = 1 << flag;
    carPackages[carId] |= flagBit;
  }

  public static boolean isPackageBought(int flag, int carId) {
    // A flag of 0 or less counts as always bought.
    if (flag > 0) {
      long flagBit = 1 << flag;
      if ((carPackages[carId] & flagBit) != 0) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Raises the base value by tuning/30 of itself, multiplying before the integer division; e.g.
   * value 10000 with tuning 15 gives 10000 + 150000/30 = 15000.
   */
  public static int getCarValue(int carId, CarController car) {
    return car.value + (car.value * getCarTuning(carId) / 30);
  }

  /**
   * Same scaling as getCarValue: baseStat 40 with tuning 3 gives 40 + 120/30 = 44.
   */
  public static int getTunedStat(int baseStat, int tuning) {
    return baseStat + (baseStat * tuning / 30);
  }

  /**
   * Clears tuning and returns the package mask to 1; the car's colour is kept.
   */
  public static void resetCar(int carIndex) {
    setCarTuning(0, carIndex);
    carPackages[carIndex] = 1;
  }

  /**
   * Weights hp twice, then boosts the sum by 10% per hp point and caps the result at 100; e.g.
   * speed 20, hp 5 gives 30 * 1.5 = 45, and speed 40, hp 10 gives 60 * 2 = 120, which is capped to
   * 100.
   */
  public static int getPerformanceScore(int speed, int hp) {
    int score = MathUtil.round((speed + 2*hp) * (1+0.1*hp));
    if (score <= 100) return score;
    return 100;
  }

  public static boolean isRaceOpen(int race) {
    if ((openRaces & (1L << race)) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The XOR runs only when the bit is clear, so it acts as a set and a second call cannot close
   * the race again.
   */
  public static void openRace(int race) {
    if (!isRaceOpen(race)) {
      openRaces ^= (1L << race);
    }
  }

  public static void setSoundEnabled(boolean enabled) {
    soundEnabled = enabled;
  }

  public static boolean isSoundEnabled() {
    return soundEnabled;
  }

  public static void setVibrationEnabled(boolean enabled) {
    vibrationEnabled = enabled;
  }

  public static boolean isVibrationEnabled() {
    return vibrationEnabled;
  }

  public static boolean isMusicEnabled() {
    return musicEnabled;
  }

  public static void setMusicEnabled(boolean flag) {
    musicEnabled = flag;
  }

  public static boolean isMusicOn() {
    return musicOn;
  }

  public static void setMusicOn(boolean on) {
    musicOn = on;
  }

  public static int getMaxBudget() {
    return maxBudget;
  }

  public static boolean isCarUnlocked(int carId) {
    if ((unlockedCars & (1 << carId)) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same guard as openRace, so the XOR only ever sets the bit.
   */
  public static void unlockCar(int carId) {
    if (!isCarUnlocked(carId)) {
      unlockedCars ^= (1 << carId);
    }
  }

  public static int getTransmission() {
    return transmission;
  }

  public static void setTransmission(int type) {
    transmission = type;
  }

  /**
   * True only when the stored byte is exactly 1.
   */
  public static boolean isPreloading() {
    return preloading == 1;
  }

  public static void setPreloading(boolean on) {
    preloading = on ? 1 : 0;
  }

  public static boolean isHardMode() {
    return hardMode == 1;
  }

  public static void setHardMode(boolean hard) {
    hardMode = hard ? 1 : 0;
  }

  public static boolean isOwned(int typeId) {
    if ((ownedMask & (1 << typeId)) != 0) {
      return true;
    } else {
      return false;
    }
  }

  public static void setOwned(int typeId) {
    ownedMask |= 1 << typeId;
  }
}
