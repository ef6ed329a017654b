package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dare.mobile.CarController;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
  private static Listener2 menu;

  private static ServerSocket server;

  private static DataInputStream fromPhone;

  private static DataOutputStream toPhone;

  private static Listener race;

  private static int startX;

  private static int startY;

  @BeforeClass
  public static void openMultiplayer() throws Exception {
    Phone.startAtMainMenu();
    Phone.openGameMenuItem(2);
    menu = (Listener2) Phone.waitFor(Listener2.class);
    server = new ServerSocket(0);
  }

  private static CarController phoneCar() {
    return race.world.cars.cars[1];
  }

  private static void send(int command, long value) throws IOException {
    toPhone.writeByte(command);
    toPhone.writeLong(value);
    toPhone.flush();
  }

  @Test
  public void a_thePhoneJoinsChoosesItsCarLoadsAndDrives() throws Exception {
    new Thread() {
      public void run() {
        menu.connect("socket://localhost:" + server.getLocalPort());
      }
    }.start();
    Socket phone = server.accept();
    fromPhone = new DataInputStream(phone.getInputStream());
    toPhone = new DataOutputStream(phone.getOutputStream());
    assertEquals(0, fromPhone.readByte());
    assertEquals("Player", fromPhone.readUTF());
    toPhone.writeUTF("Peer");
    toPhone.flush();
    fromPhone.readLong();

    Phone.waitFor(GarageScreen.class);
    Phone.press(Phone.SOFT1);
    Phone.waitFor(Listener2.class);
    toPhone.writeByte(19);
    toPhone.writeUTF("Green Loop");
    toPhone.writeInt(2);
    toPhone.writeInt(3);
    toPhone.writeInt(0);
    toPhone.writeInt(0);
    toPhone.writeInt(1);
    toPhone.flush();
    assertEquals(2, fromPhone.readInt());
    assertEquals(0, fromPhone.readInt());
    assertEquals(0, fromPhone.readInt());
    assertEquals(16, fromPhone.readByte());

    send(15, 0);
    race = (Listener) Phone.waitFor(Listener.class);
    assertSame(dare.mobile.Midlet.getPlayer(), phoneCar().context.getControllerList());
    startX = phoneCar().context.x;
    startY = phoneCar().context.y;
    toPhone.writeByte(2);
    toPhone.writeByte(1);
    toPhone.writeShort(2);
    toPhone.writeShort(250);
    toPhone.writeShort(160);
    toPhone.writeByte(-1);
    toPhone.writeShort(90);
    toPhone.writeShort(0);
    toPhone.writeShort(4);
    toPhone.writeByte(4);
    toPhone.writeByte(3);
    toPhone.writeByte(0);
    toPhone.writeByte(0);
    toPhone.writeByte(0);
    toPhone.writeLong(1000);
    toPhone.flush();
    for (int i = 0; i < 40 && !race.raceStarted; i++) {
      Thread.sleep(50);
    }
    assertTrue(race.raceStarted);
    assertEquals(250, phoneCar().context.x);
    assertEquals(160, phoneCar().context.y);
    assertEquals(4, phoneCar().context.savedFrame);
    assertEquals(3, phoneCar().speed, 0);
    assertTrue(race.race.elapsedTime >= 1000);
    Phone.paint();

    Phone.press(Phone.UP);
    assertEquals(13, fromPhone.readByte());
    assertEquals(4, fromPhone.readByte());
  }

  @Test
  public void b_checkpointPauseResumeAndRestartShowOnThePhone() throws Exception {
    toPhone.write(new byte[] {20, 0, 0, 0, 0, 0, 20, 1, 0, 0, 0, 0});
    toPhone.flush();
    Thread.sleep(200);
    assertEquals(1, phoneCar().lap);
    assertTrue(phoneCar().splitShownUntil > System.currentTimeMillis());

    send(23, 5000);
    Thread.sleep(300);
    assertEquals(5000, race.race.elapsedTime);
    Phone.paint();
    send(24, 5000);
    Thread.sleep(300);
    assertTrue(race.race.elapsedTime > 5000);

    send(22, 0);
    Thread.sleep(200);
    assertFalse(race.raceStarted);
    assertEquals(0, phoneCar().lap);
    assertEquals(0, race.race.elapsedTime);
    assertEquals(startX, phoneCar().context.x);
    assertEquals(startY, phoneCar().context.y);
  }

  @Test
  public void c_closeReturnsToTheMenuAndAFailedConnectionSaysWhy() throws Exception {
    toPhone.writeByte(25);
    toPhone.flush();
    assertSame(menu, Phone.waitFor(Listener2.class));
    Thread.sleep(200);
    assertEquals("The session is closed", ((ListPanel) menu.getItem(0)).ticker.toString());

    menu.connect("socket://localhost:1");
    assertSame(menu, Phone.current());
    assertTrue(((ListPanel) menu.getItem(0)).ticker.toString().startsWith("Can't connect"));
    Phone.press(Phone.SOFT2);
    Phone.waitFor(GameMenuScreen.class);
  }

  // writes nothing until the gate opens
  private static final class Gate extends OutputStream {
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    boolean open = false;

    public synchronized void write(int b) throws IOException {
      while (!open) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
      written.write(b);
    }

    synchronized void open() {
      open = true;
      notifyAll();
    }
  }

  private static Packet packet(int command, int value) throws IOException {
    Packet p = new Packet(command);
    p.out.writeShort(value);
    return p;
  }

  @Test
  public void d_aPendingPacketGivesWayToANewerOne() throws Exception {
    Gate gate = new Gate();
    CommandProcessor processor = new CommandProcessor("test",
        new DataInputStream(new ByteArrayInputStream(new byte[0])), new DataOutputStream(gate));
    processor.setPending(packet(13, 1), true);
    Thread.sleep(300);
    processor.setPending(packet(13, 4), true);
    processor.setPending(packet(13, 8), true);
    gate.open();
    for (int i = 0; i < 50 && gate.written.size() < 6; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(100);
    processor.stop();
    assertArrayEquals(new byte[] {13, 0, 1, 13, 0, 8}, gate.written.toByteArray());
  }

  @Test
  public void e_anUnknownCommandIsRejected() throws Exception {
    final Exception[] error = new Exception[1];
    CommandProcessor processor = new CommandProcessor("test",
        new DataInputStream(new ByteArrayInputStream(new byte[] {99})), new DataOutputStream(new ByteArrayOutputStream())) {
      public void handleError(Exception e) {
        error[0] = e;
      }
    };
    for (int i = 0; i < 40 && error[0] == null; i++) {
      Thread.sleep(50);
    }
    processor.stop();
    assertEquals("Bad command: 99", error[0].getMessage());
  }
}
