/*
 * Plays the remote peer of a multiplayer session over a local ServerSocket. The phone's
 * multiplayer menu connects to it, and the test writes and reads the raw command bytes to drive
 * the handshake, car choice, race start, checkpoints, pause, restart and close. Tests a to c share
 * the static socket streams and the race screen, so the name order matters. Later tests build
 * CommandProcessor and RemoteSession directly on in-memory streams to check packet queueing and
 * replacement, unknown commands, write errors and closing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.StreamConnection;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dare.mobile.CarController;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
  /**
   * c expects this same menu instance back after the session closes.
   */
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
    // Port 0 lets the system choose a free port, which is read back with getLocalPort when
    // connecting.
    server = new ServerSocket(0);
  }

  private static CarController phoneCar() {
    // In this race the phone's own car is in slot 1.
    return race.world.cars.cars[1];
  }

  /**
   * Sends one command byte followed by an 8-byte long, flushed so the phone sees it at once.
   */
  private static void send(int command, long value) throws IOException {
    toPhone.writeByte(command);
    toPhone.writeLong(value);
    toPhone.flush();
  }

  @Test
  public void a_thePhoneJoinsChoosesItsCarLoadsAndDrives() throws Exception {
    // connect runs on its own thread because it blocks in the handshake until this thread accepts
    // and answers.
    new Thread() {
      public void run() {
        menu.connect("socket://localhost:" + server.getLocalPort());
      }
    }.start();
    Socket phone = server.accept();
    fromPhone = new DataInputStream(phone.getInputStream());
    toPhone = new DataOutputStream(phone.getOutputStream());
    // Handshake: the phone sends byte 0 and its name, reads the peer's name as UTF, then sends a
    // long that is read and ignored here.
    assertEquals(0, fromPhone.readByte());
    assertEquals("Player", fromPhone.readUTF());
    toPhone.writeUTF("Peer");
    toPhone.flush();
    fromPhone.readLong();

    // The phone opens the garage to choose its car; SOFT1 takes it and returns to the multiplayer
    // menu.
    Phone.waitFor(GarageScreen.class);
    Phone.press(Phone.SOFT1);
    Phone.waitFor(Listener2.class);
    // Command 19 carries a track name and five ints; the phone answers with the ints 2, 0 and 0
    // and then the byte 16.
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

    // Command 15 opens the race screen, and the phone's car takes the phone player's controller
    // list.
    send(15, 0);
    race = (Listener) Phone.waitFor(Listener.class);
    assertSame(dare.mobile.Midlet.getPlayer(), phoneCar().context.getControllerList());
    // The starting place is kept so that b can check a restart puts the car back.
    startX = phoneCar().context.x;
    startY = phoneCar().context.y;
    // After command 2 arrives, the car takes x 250, y 160, frame 4 and speed 3 from the shorts and
    // bytes written here, and the elapsed time is at least the 1000 sent last.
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
    // Polls up to 40 x 50 ms = 2 s for the race to start.
    for (int i = 0; i < 40 && !race.raceStarted; i++) {
      Thread.sleep(50);
    }
    assertTrue(race.raceStarted);
    assertEquals(250, phoneCar().context.x);
    assertEquals(160, phoneCar().context.y);
    assertEquals(4, phoneCar().context.frame);
    assertEquals(3, phoneCar().speed, 0);
    assertTrue(race.race.elapsedTime >= 1000);
    Phone.paint();

    // Pressing UP on the phone sends command 13 followed by the byte 4.
    Phone.press(Phone.UP);
    assertEquals(13, fromPhone.readByte());
    assertEquals(4, fromPhone.readByte());
  }

  @Test
  public void b_checkpointPauseResumeAndRestartShowOnThePhone() throws Exception {
    // Two 6-byte command-20 messages in one write; afterwards the phone's car is on lap 1 with a
    // split time showing.
    toPhone.write(new byte[] {20, 0, 0, 0, 0, 0, 20, 1, 0, 0, 0, 0});
    toPhone.flush();
    Thread.sleep(200);
    assertEquals(1, phoneCar().lap);
    assertTrue(phoneCar().splitShownUntil > System.currentTimeMillis());

    // Command 23 with 5000 sets the time to exactly 5000 and holds it through 300 ms; command 24
    // with 5000 lets it run on.
    send(23, 5000);
    Thread.sleep(300);
    assertEquals(5000, race.race.elapsedTime);
    Phone.paint();
    send(24, 5000);
    Thread.sleep(300);
    assertTrue(race.race.elapsedTime > 5000);

    // Command 22 restarts: the race stops, and lap, time and position return to their start
    // values.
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
    // Command 25 closes the session; the same menu shows again, and its first item says why.
    toPhone.writeByte(25);
    toPhone.flush();
    assertSame(menu, Phone.waitFor(Listener2.class));
    Thread.sleep(200);
    assertEquals("The session is closed", ((ListPanel) menu.getItem(0)).ticker.toString());

    // Port 1 is expected to refuse. connect then returns on this thread with the menu still shown
    // and its ticker starting "Can't connect".
    menu.connect("socket://localhost:1");
    assertSame(menu, Phone.current());
    assertTrue(((ListPanel) menu.getItem(0)).ticker.toString().startsWith("Can't connect"));
    Phone.press(Phone.SOFT2);
    Phone.waitFor(GameMenuScreen.class);
  }

  // writes nothing until the gate opens
  private static final class Gate extends OutputStream {
    /**
     * Holds the bytes that got through; open is read and set only under the Gate's monitor.
     */
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    boolean open = false;

    public synchronized void write(int b) throws IOException {
      // The writing thread waits here until open() is called; an interrupt is ignored, so only
      // open() lets it go on.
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

  /**
   * On the wire the packet is 3 bytes: the command byte, then the value as a big-endian short, as
   * the asserts below read it.
   */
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
    // The first packet starts writing and blocks at the closed gate. During that time 4 and then 8
    // are set pending, and only 8 follows 1, so a newer pending packet replaces one not yet sent.
    processor.setPending(packet(13, 1), true);
    Thread.sleep(300);
    processor.setPending(packet(13, 4), true);
    processor.setPending(packet(13, 8), true);
    gate.open();
    // Waits up to 2.5 s for six bytes, then 100 ms more so that any extra packet would show up.
    for (int i = 0; i < 50 && gate.written.size() < 6; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(100);
    processor.stop();
    assertArrayEquals(new byte[] {13, 0, 1, 13, 0, 8}, gate.written.toByteArray());

    // more packets than the queue holds: the sender waits for room
    final Gate queued = new Gate();
    final CommandProcessor queue = new CommandProcessor("test",
        new DataInputStream(new ByteArrayInputStream(new byte[0])), new DataOutputStream(queued));
    Thread sender = new Thread() {
      public void run() {
        for (int i = 0; i < 300; i++) {
          try {
            queue.enqueue(packet(13, i));
          } catch (IOException e) {
          }
        }
      }
    };
    sender.start();
    Thread.sleep(300);
    queued.open();
    // Once the gate opens, the sender has to finish all 300 enqueues within 5 s.
    sender.join(5000);
    assertFalse(sender.isAlive());
    for (int i = 0; i < 50 && queued.written.size() < 900; i++) {
      Thread.sleep(50);
    }
    queue.stop();
    byte[] sent = queued.written.toByteArray();
    // 300 packets x 3 bytes = 900. Packet i's value sits at offsets 3i+1 and 3i+2, so checking it
    // equals i shows none was dropped or reordered.
    assertEquals(900, sent.length);
    for (int i = 0; i < 300; i++) {
      assertEquals(i, (sent[3 * i + 1] & 0xff) << 8 | sent[3 * i + 2] & 0xff);
    }
  }

  // writes all but the byte 66, and nothing once broken
  private static class Breaking extends OutputStream {
    /**
     * Keeps the bytes written before the first failure.
     */
    ByteArrayOutputStream written = new ByteArrayOutputStream();

    boolean broken = false;

    public void write(int b) throws IOException {
      if (b == 66 || broken) {
        throw new IOException("Broken");
      }
      written.write(b);
    }
  }

  @Test(timeout = 20000)
  public void e_anUnknownCommandIsRejectedAndAnErrorFreesTheStream() throws Exception {
    // A one-element array lets the anonymous subclass hand the error back to the test thread.
    final Exception[] error = new Exception[1];
    Breaking out = new Breaking();
    CommandProcessor processor = new CommandProcessor("test",
        new DataInputStream(new ByteArrayInputStream(new byte[] {99})), new DataOutputStream(out)) {
      public void handleError(Exception e) {
        error[0] = e;
      }
    };
    for (int i = 0; i < 40 && error[0] == null; i++) {
      Thread.sleep(50);
    }
    assertEquals("Bad command: 99", error[0].getMessage());
    // 7 is written, the packet fails on its first byte 66, and 8 is still written afterwards, so a
    // failed send does not leave the stream held: the output is exactly 7, 8.
    processor.sendByte(7);
    try {
      processor.sendPacket(packet(66, 0));
      fail("a broken stream");
    } catch (IOException e) {
    }
    processor.sendByte(8);
    processor.stop();
    assertArrayEquals(new byte[] {7, 8}, out.written.toByteArray());
  }

  @Test
  public void f_closingAfterTheLinkBrokeStillClosesTheConnection() throws Exception {
    // Flags for the input stream, the output stream and the connection being closed.
    final boolean[] closed = new boolean[3];
    final Breaking out = new Breaking() {
      public void close() {
        closed[1] = true;
      }
    };
    ByteArrayOutputStream hello = new ByteArrayOutputStream();
    new DataOutputStream(hello).writeUTF("Peer");
    // Holds the peer's name "Peer" as UTF, for the handshake to read.
    final InputStream in = new ByteArrayInputStream(hello.toByteArray()) {
      // the worker sees nothing to read; the handshake reads the answer itself
      public synchronized int available() {
        return 0;
      }

      public void close() {
        closed[0] = true;
      }
    };
    StreamConnection link = new StreamConnection() {
      public InputStream openInputStream() {
        return in;
      }

      public DataInputStream openDataInputStream() {
        return new DataInputStream(in);
      }

      public OutputStream openOutputStream() {
        return out;
      }

      public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(out);
      }

      public void close() {
        closed[2] = true;
      }
    };
    // The constructor reads the peer's name during the handshake, as remoteName shows.
    RemoteSession session = new RemoteSession("Player", link, menu);
    assertEquals("Peer", session.remoteName);
    // The output is broken before close, and close must still close the input, the output and the
    // link.
    out.broken = true;
    session.close();
    assertTrue(closed[0] && closed[1] && closed[2]);
  }
}
