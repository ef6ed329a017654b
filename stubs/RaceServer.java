// A stand-in for the other phone of a DARE network race, not the game itself.
// Run from the project's root: java stubs/RaceServer.java PORT
// It accepts one phone, answers its HELLO, and sends the commands typed on its input:
//   loading | load TRACK LAPS | start | control | checkpoint N | pause | resume | restart | close
// While a race runs it sends the cars' states ten times a second, moving the phone's car
// by the controls the phone sends; its own car stays on its start place.

import java.io.*;
import java.net.*;
import java.nio.file.*;

public class RaceServer {
  static final String RES = "src/main/resources";
  static DataInputStream in;
  static DataOutputStream out;
  static volatile boolean awaitingAnswer, ready, running, paused;
  static volatile int controls;
  static long raceTime;
  // per start slot: object index, start place, place now, heading, speed
  static int[] index = new int[2], startX = new int[2], startY = new int[2];
  static double[] x = new double[2], y = new double[2], heading = new double[2], speed = new double[2];

  public static void main(String[] args) throws Exception {
    System.out.println("RaceServer: a stand-in for the other phone of a DARE network race (not the game itself)");
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
    System.out.println("Waiting for a phone on port " + args[0]);
    Socket socket = server.accept();
    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    out = new DataOutputStream(socket.getOutputStream());
    if (in.readByte() != 0) {
      throw new IOException("The phone did not say HELLO");
    }
    System.out.println("Phone connected: " + in.readUTF());
    out.writeUTF("RaceServer");
    out.flush();
    in.readLong();
    new Thread(RaceServer::readPhone).start();
    BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = typed.readLine()) != null;) {
      command(line.trim());
    }
  }

  static synchronized void send(byte[] bytes) throws IOException {
    out.write(bytes);
    out.flush();
  }

  static byte[] packet(int command, Object... values) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(bytes);
    data.writeByte(command);
    for (Object v : values) {
      if (v instanceof String) data.writeUTF((String) v);
      else if (v instanceof Long) data.writeLong((Long) v);
      else if (v instanceof Short) data.writeShort((Short) v);
      else if (v instanceof Byte) data.writeByte((Byte) v);
      else data.writeInt((Integer) v);
    }
    return bytes.toByteArray();
  }

  static void command(String line) throws Exception {
    String[] words = line.split(" ");
    switch (words[0]) {
      case "loading": send(packet(18)); break;
      case "load": {
        String track = line.substring(5, line.lastIndexOf(' '));
        int laps = Integer.parseInt(words[words.length - 1]);
        readTrack(track);
        awaitingAnswer = true;
        // other car 3, colour 0, tuning 0; the phone starts on slot 1
        send(packet(19, track, laps, 3, 0, 0, 1));
        System.out.println("Sent LOAD " + track + ", " + laps + " laps; waiting for the phone's car");
        break;
      }
      case "start":
        if (!ready) {
          System.out.println("The phone is not ready yet");
          break;
        }
        send(packet(15, 0L));
        running = true;
        new Thread(RaceServer::race).start();
        break;
      case "control": send(packet(21, (byte) 1, 100)); break;
      case "checkpoint": send(packet(20, Byte.parseByte(words[1]), 0)); break;
      case "pause": paused = true; send(packet(23, raceTime)); break;
      case "resume": paused = false; send(packet(24, raceTime)); break;
      case "restart":
        for (int s = 0; s < 2; s++) {
          x[s] = startX[s];
          y[s] = startY[s];
          heading[s] = speed[s] = 0;
        }
        raceTime = 0;
        send(packet(22, System.currentTimeMillis()));
        break;
      case "close":
        send(packet(25));
        System.exit(0);
      default: System.out.println("Commands: loading, load TRACK LAPS, start, control, checkpoint N, pause, resume, restart, close");
    }
  }

  // The start places of the track's map: the objects whose kind is named "car", by owner slot.
  static void readTrack(String name) throws IOException {
    DataInputStream names = new DataInputStream(Files.newInputStream(Paths.get(RES, "pkgs/tracks/index")));
    int track = -1;
    for (int i = 0, n = names.readShort(); i < n; i++) {
      if (names.readUTF().equals(name)) track = i;
    }
    DataInputStream kinds = new DataInputStream(Files.newInputStream(Paths.get(RES, "pkgs/dynamics")));
    int place = -1;
    for (int i = 0, n = kinds.readShort(); i < n; i++) {
      int id = kinds.readShort();
      if (kinds.readUTF().equals("car")) place = id;
      kinds.skipBytes(2 + 1 + 1 + 2 * 6);
      kinds.skipBytes(4 * kinds.readByte());
    }
    DataInputStream map = new DataInputStream(new BufferedInputStream(
        Files.newInputStream(Paths.get(RES, "pkgs/tracks/" + track))));
    map.skipBytes(7 * map.readShort());
    map.skipBytes(4 * map.readShort() + 4);
    int cells = map.readShort() * map.readShort();
    for (int i = 0; i < cells; i++) {
      map.skipBytes(3 * map.readUnsignedByte());
    }
    for (int i = 0, kept = 0, n = map.readShort(); i < n; i++) {
      int type = map.readShort(), px = map.readShort(), py = map.readShort();
      map.skipBytes(3);
      int slot = map.readByte(), route = map.readByte();
      if (route != -1 && route != track) continue;
      if (type == place && slot >= 0 && slot < 2) {
        index[slot] = kept;
        x[slot] = startX[slot] = px;
        y[slot] = startY[slot] = py;
      }
      kept++;
    }
  }

  static void readPhone() {
    try {
      while (true) {
        int command = in.readUnsignedByte();
        if (awaitingAnswer && command == 0) {
          int car = (in.readUnsignedByte() << 16) | in.readUnsignedShort();
          System.out.println("The phone chose car " + car + ", colour " + in.readInt() + ", tuning " + in.readInt());
          awaitingAnswer = false;
        } else if (command == 13) {
          int flags = in.readByte();
          if (flags != controls) System.out.println("Controls: " + flags);
          controls = flags;
        } else if (command == 16) {
          ready = true;
          System.out.println("The phone is ready");
        } else if (command == 25) {
          System.out.println("The phone closed the session");
          System.exit(0);
        } else {
          System.out.println("Unknown command from the phone: " + command);
        }
      }
    } catch (IOException e) {
      System.out.println("The phone is gone: " + e);
      System.exit(0);
    }
  }

  // ten steps a second: the phone's car (slot 1) moves by its controls
  static void race() {
    try {
      while (running) {
        Thread.sleep(100);
        if (paused) continue;
        raceTime += 100;
        int c = controls;
        double v = speed[1];
        v = (c & 4) != 0 ? Math.min(v + 0.6, 12) : (c & 8) != 0 ? Math.max(v - 1, -3) : v * 0.9;
        if (Math.abs(v) > 0.3) heading[1] += (((c & 2) != 0 ? 8 : 0) - ((c & 1) != 0 ? 8 : 0)) * Math.signum(v);
        speed[1] = v;
        x[1] += v * Math.cos(Math.toRadians(heading[1]));
        y[1] += v * Math.sin(Math.toRadians(heading[1])) / 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(2);
        data.writeByte(2);
        for (int s = 0; s < 2; s++) {
          int h = (int) Math.round(heading[s]);
          data.writeShort(index[s]);
          data.writeShort((int) x[s]);
          data.writeShort((int) y[s]);
          data.writeByte(-1);
          data.writeShort(h);
          data.writeShort(0);
          data.writeShort(Math.floorMod(Math.round(h / 22.5f), 16));
          data.writeByte(s == 1 ? c : 0);
          data.writeByte((int) speed[s]);
          data.writeByte(0);
          data.writeByte(0);
          data.writeByte(0);
        }
        data.writeLong(raceTime);
        send(bytes.toByteArray());
      }
    } catch (Exception e) {
      System.out.println("The race stopped: " + e);
    }
  }
}
