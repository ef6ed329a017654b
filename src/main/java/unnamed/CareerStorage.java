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
  private static int playerId = -1;
  private static int difficulty = 1;
  private static int carCount = 0;
  private static int[] carIds; // Array of ids
  private static int[] carTunings;
  private static long upgradeBits = 0x7ffffffffffffffdl;
  private static long careerProgress = 0x0l;
  private static long flags = 0x0l;
  private static long seasonCounter = 0x0l;
  private static long tutorialMask = 0x7ffffffffffffffel;
  private static byte[] carStates;
  private static boolean hintsEnabled = false;
  private static boolean musicEnabled = true;

  private static int[] carDataTable = new int[]{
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

  private static int[] carPriceTable = new int[]{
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
  private static int autoShift = 0;
  private static int hardMode = 1;
  private static long ownedMask = 0x0;

  public static int keyAction1 = -6;
  public static int keyAction2 = -7;
  public static int keyAction3 = -11;

  public final static void loadData() throws IOException {
    try {
      try {
        store = RecordStore.openRecordStore("store", false);
        RecordEnumeration ra = store.enumerateRecords(null, null, true);
        byte[] raw = ra.nextRecord();
        ByteArrayInputStream bis = new ByteArrayInputStream(raw);

        DataInputStream dis = new DataInputStream(bis);
        dis.readInt();

        playerId = dis.readInt();
        playerName = dis.readUTF();
        difficulty = dis.readInt();
        carCount = dis.readInt();
        carIds = new int[carCount];
        carTunings = new int[carCount];
        carStates = new byte[carCount];
        for (int i = 0; i < carCount; ++i) {
          carIds[i] = dis.readInt();
          carTunings[i] = dis.readInt();
          carStates[i] = dis.readByte();
        }
        upgradeBits = dis.readLong();
        careerProgress = dis.readLong();
        flags = dis.readLong();
        seasonCounter = dis.readLong();
        cash = dis.readInt();

        musicEnabled = dis.readBoolean();
        hintsEnabled = dis.readBoolean();
        maxBudget = dis.readInt();
        pointsLimit = dis.readShort();

        tutorialMask = dis.readLong();

        transmission = dis.readByte();
        autoShift = dis.readByte();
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

  public final static void saveData(boolean closeStorage) throws IOException {
    try {
      RecordEnumeration re = store.enumerateRecords(null, null, false);

      while (re.hasNextElement()) {
        store.deleteRecord(re.nextRecordId());
      }

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeInt(1);
      dos.writeInt(playerId);
      dos.writeUTF(playerName);
      dos.writeInt(difficulty);
      dos.writeInt(carCount);

      System.out.println("Saved cars: " + carCount);

      for (int i = 0; i < carCount; ++i) {
        dos.writeInt(carIds[i]);
        dos.writeInt(carTunings[i]);
        dos.writeByte(carStates[i]);
      }
      dos.writeLong(upgradeBits);
      dos.writeLong(careerProgress);
      dos.writeLong(flags);
      dos.writeLong(seasonCounter);
      dos.writeInt(cash);

      dos.writeBoolean(musicEnabled);
      dos.writeBoolean(hintsEnabled);
      dos.writeInt(maxBudget);
      dos.writeShort(pointsLimit);

      dos.writeLong(tutorialMask);

      dos.writeByte(transmission);
      dos.writeByte(autoShift);
      dos.writeByte(hardMode);

      dos.writeLong(ownedMask);

      dos.flush();

      byte[] raw = bos.toByteArray();
      store.addRecord(raw, 0, raw.length);
      dos.close();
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

  public static void setPlayerId(int id) {
    playerId = id;
  }

  public static String getPlayerName() {
    return playerName;
  }

  public static void setPlayerName(String name) {
    playerName = name;
  }

  public static int getPlayerId() {
    return playerId;
  }

  public static int getDifficulty() {
    return difficulty;
  }

  public static void setDifficulty(int diff) {
    difficulty = diff;
  }

  public static int getCarCount() {
    return carCount;
  }

  public static void resetData() {
    carCount = 0;
    carIds = null;
    carTunings = null;
    carStates = null;
    difficulty = 1;
    upgradeBits = 0x7ffffffffffffffdl;
    careerProgress = 0x0l;
    flags = 0x3;
    seasonCounter = 0x3;
    cash = 3000;
    tutorialMask = 0x7ffffffffffffffel;
    ownedMask = 0x0;
  }

  public static void initCars(int count) {
    System.out.println("Init cars: " + count);
    carCount = count;
    carIds = new int[carCount];
    carTunings = new int[carCount];
    carStates = new byte[carCount];
    for (int i = 0; i < carCount; ++i) {
      carIds[i] = -1;
      carTunings[i] = 0;
      carStates[i] = 1;
    }
  }

  public static int getCarDataOr(int index, int defValue) {
    if ((index < 0) || (index >= getCarDataCount())) {
      return defValue;
    }
    return carDataTable[index];
  }

  public static int getCarDataCount() {
    return carDataTable.length;
  }

  public static int getCarPrice(int index) {
    if ((index >= 0) && (index < getCarDataCount()))
      return carPriceTable[index];
    else
      return 0;
  }

  public static int getCarId(int index) {
    return carIds[index];
  }

  public static void setCarId(int index, int id) {
    carIds[index] = id;
  }

  public static int getCash() {
    return cash;
  }

  public static void setCash(int value) {
    cash = value;
  }

  public static boolean hasUpgrade(int id) {
    if ((upgradeBits & (1 << id)) != 0) {
      return true;
    } else {
      return false;
    }
  }

  public static void setUpgrade(int id) {
    upgradeBits |= (1 << id);
  }

  public static void toggleUpgrade(int id) {
    upgradeBits ^= (1 << id);
  }

  public static int getCarTuning(int carId) {
    return carTunings[carId];
  }

  public static void setCarTuning(int value, int carId) {
    System.out.println("Set car tuning! " + carId + " " + value);
    carTunings[carId] = value;
  }

  public static int getRepairCost(int carId, int flag, int price) {
    int result;
    if (isCarFlagSet(flag, carId)) {
      result = 0;
    } else {
      result = 1000 + (price / 10);
    }
    return result;
  }

  public static void setCarFlag(int flag, int carId) {
    long flagBit = 1 << flag;
    carStates[carId] |= flagBit;
  }

  public static boolean isCarFlagSet(int flag, int carId) {
    if (flag > 0) {
      long flagBit = 1 << flag;
      if ((carStates[carId] & flagBit) != 0) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  public static int getTuningSpeed(int carId, CarController carPool) {
    return carPool.baseSpeed + (carPool.baseSpeed * getCarTuning(carId) / 30);
  }

  public static int getTunedStat(int baseStat, int tuning) {
    return baseStat + (baseStat * tuning / 30);
  }

  public static void resetCar(int carIndex) {
    setCarTuning(0, carIndex);
    carStates[carIndex] = 1;
  }

  public static int getPerformanceScore(int speed, int hp) {
    int score = MathUtil.round((speed + 2*hp) * (1+0.1*hp));
    if (score <= 100) return score;
    return 100;
  }

  public static boolean isFlagSet(int flag) {
    if ((flags & (1L << flag)) != 0) {
      return true;
    } else {
      return false;
    }
  }

  public static void setFlag(int flag) {
    if (!isFlagSet(flag)) {
      flags ^= (1L << flag);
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

  public static boolean isHintsEnabled() {
    return hintsEnabled;
  }

  public static void setHintsEnabled(boolean flag) {
    hintsEnabled = flag;
  }

  public static int getMaxBudget() {
    return maxBudget;
  }

  public static boolean isTutorialDone(int tutId) {
    if ((tutorialMask & (1 << tutId)) != 0) {
      return true;
    } else {
      return false;
    }
  }

  public static void setTutorialDone(int tutId) {
    if (!isTutorialDone(tutId)) {
      tutorialMask ^= (1 << tutId);
    }
  }

  public static int getTransmission() {
    return transmission;
  }

  public static void setTransmission(int type) {
    transmission = type;
  }

  public static boolean isAutoShift() {
    return autoShift == 1;
  }

  public static void setAutoShift(boolean auto) {
    autoShift = auto ? 1 : 0;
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
