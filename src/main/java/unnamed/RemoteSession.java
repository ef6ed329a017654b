/*
 * Client side of a networked race: it connects over a stream connection, exchanges names, then
 * lets a CommandProcessor subclass handle numbered commands from the server, driving the menu, the
 * loading screen and the race session. Local key presses become a bit mask that is sent to the
 * server as a packet on every change. The car choice reaches the session through setCarId,
 * setColour and setTuning, which the LOAD handler waits on before it replies. The race session is
 * set only after LOAD starts a race, and the race commands dereference it, so they must arrive
 * after that.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;

import dare.mobile.CarController;
import dare.mobile.Midlet;

public final class RemoteSession extends LocalPlayer {
    
    private StreamConnection connection;
    
    private CommandProcessor protocol;
    
    /**
     * Default until the handshake reads the peer's name.
     */
    public String remoteName = "Server";
    
    private Listener raceSession;
    
    private Listener2 menu; 
    
    /**
     * -1 until a car is chosen, and the LOAD handler blocks while it stays -1; 0, which close
     * sets, answers LOAD without starting a race.
     */
    private int carId = -1;

    private int colour = -1;

    private int tuning = -1;

    /**
     * otherColour, otherTuning and slot are filled from LOAD and passed on to startNetworkGame.
     */
    private int otherColour = -1;

    private int otherTuning = -1;

    private int slot = -1;
    
    /**
     * Bit mask of held controls made of the bits 1, 2, 4, 8 and 16 set by setControl.
     */
    private int controlFlags = 0;

    /**
     * Opens the data streams and performs the handshake: byte 0 and this player's name are sent,
     * the server's name is read, then the local clock in milliseconds is sent. Any IOException
     * closes everything and is rethrown with its class and message.
     */
    public RemoteSession(String name, final StreamConnection connection, final Listener2 menu) throws IOException {
        super(name);
        this.connection = connection;
        this.menu = menu;
        this.protocol = new CommandProcessor(name, connection.openDataInputStream(), connection.openDataOutputStream()) {

            public final void handleCommand(final int command) throws IOException {
                switch (command) {
                    
                    // Stops the processor before closing its streams so it no longer reads them. A
                    // running race is closed; otherwise the menu is shown at item 0 in mode 1.
                    // Each close has its own try, so one failure still lets the rest run.
                    case 25: { // close
                        System.out.println("Processing close command...");
                        try {
                            RemoteSession.getProtocol(RemoteSession.this).stop();
                            if (RemoteSession.getRaceSession(RemoteSession.this) != null) {
                                RemoteSession.getRaceSession(RemoteSession.this).closeRace(false);
                            } else {
                                if (!menu.isShown()) {
                                    menu.show();
                                }
                                menu.selectItem(0);
                                menu.setMode(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            RemoteSession.getProtocol(RemoteSession.this).input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            RemoteSession.getProtocol(RemoteSession.this).output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            RemoteSession.getConnection(RemoteSession.this).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("Processing close command complete");
                        break;
                    }
                    // Reads track name, laps, opponent car, opponent colour, opponent tuning and
                    // slot.
                    case 19: { // load race
                        System.out.println("Processing LOAD command...");
                        final DataInputStream in = RemoteSession.getProtocol(RemoteSession.this).input;
                        final String trackName = in.readUTF();
                        final int trackLaps = in.readInt();
                        final int otherCar = in.readInt();
                        RemoteSession.setOtherColour(RemoteSession.this, in.readInt());
                        RemoteSession.setOtherTuning(RemoteSession.this, in.readInt());
                        RemoteSession.setSlot(RemoteSession.this, in.readInt());
                        System.out.println("Waiting for select car...");
                        // setCarId does not notify, so the one-second wait timeout is what lets
                        // this loop see a new carId.
                        synchronized (RemoteSession.this) {
                            while (carId == -1) {
                                try {
                                    RemoteSession.this.wait(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                        System.out.println("Writting responce...");
                        // The three ints, 12 bytes in all, are built in a buffer and written in
                        // one call.
                        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        final DataOutputStream output = new DataOutputStream(buffer);
                        output.writeInt(RemoteSession.getCarId(RemoteSession.this));
                        output.writeInt(RemoteSession.getColour(RemoteSession.this));
                        output.writeInt(RemoteSession.getTuning(RemoteSession.this));
                        output.flush();
                        RemoteSession.getProtocol(RemoteSession.this).output.write(buffer.toByteArray());
                        RemoteSession.getProtocol(RemoteSession.this).output.flush();
                        // The race is built on its own thread so this processor keeps handling
                        // commands; ready (16) is sent once the session exists.
                        if (RemoteSession.getCarId(RemoteSession.this) > 0) {
                            System.out.println("Loading game screeen...");
                            final Thread thread = new Thread() {
                                public final void run() {
                                    try {
                                        RemoteSession.setRaceSession(RemoteSession.this, Midlet.startNetworkGame(menu, trackName, trackLaps, otherCar, null, RemoteSession.this, RemoteSession.getOtherColour(RemoteSession.this), RemoteSession.getOtherTuning(RemoteSession.this), RemoteSession.getSlot(RemoteSession.this), RemoteSession.getCarId(RemoteSession.this), RemoteSession.getColour(RemoteSession.this), RemoteSession.getTuning(RemoteSession.this)));
                                        RemoteSession.this.sendReady();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Midlet.fatalError("Can't start race (" + e.getClass() + " with message " + e.getMessage() + ")");
                                    }
                                }
                            };
                            thread.start();
                        }

                        break;
                    }
                    // The LoadingTask receives this processor.
                    case 18: { // loading
                        Midlet.show(Midlet.getLoadingScreen());
                        final LoadingTask task = new LoadingTask(this);
                        task.start();
                        break;
                    }
                    // The race start frame arrives as a long.
                    case 15: { // show race start
                        final DataInputStream in = this.input;
                        final long frame = in.readLong();
                        Midlet.show(RemoteSession.getRaceSession(RemoteSession.this));
                        RemoteSession.getRaceSession(RemoteSession.this).showStart(frame);
                        break;
                    }
                    // Each car record is 18 bytes: short id, x and y; byte type; short h and z;
                    // short frame; then bytes for control, throttle, gear, speedDownUntil and
                    // steerUntil. A trailing long carries the race time.
                    case 2: { // car states, then race time
                        final DataInputStream in = RemoteSession.getProtocol(RemoteSession.this).input;
                        final byte carCount = in.readByte();
                        final MapLoader cars = RemoteSession.getRaceSession(RemoteSession.this).world.cars;
                        for (int i = 0; i < carCount; ++i) {
                            final short id = in.readShort();
                            ControllerContext car = cars.getAllItem(id);
                            final short x = in.readShort();
                            final short y = in.readShort();
                            final byte type = in.readByte();
                            // A changed type moves the car under that priority in the car list.
                            if (type != car.priority) {
                                cars.moveItem(id, type);
                            }
                            final short h = in.readShort();
                            final short z = in.readShort();
                            car.setHeading(h);
                            car.setPosition(x, y);
                            final short frame = in.readShort();
                            final byte control = in.readByte();
                            // Throttle arrives divided by 100, so a byte of 3 becomes 300.
                            final int throttle = in.readByte() * 100;
                            final byte gear = in.readByte();
                            final byte speedDownUntil = in.readByte();
                            final byte steerUntil = in.readByte();
                            final Controller controller;
                            if ((controller = car.controller) != null && controller instanceof CarController) {
                                final CarController ctrl = (CarController) controller;
                                // Speed is read before the new state is applied and is then handed
                                // to applyRace.
                                final double speed = controller.getSpeed();
                                ctrl.setState(frame, speedDownUntil, steerUntil);
                                ctrl.setThrottle(throttle, control);
                                ctrl.setSteering(gear, h, z);
                                ctrl.applyRace(speed, RemoteSession.getRaceSession(RemoteSession.this).world);
                            }
                        }
                        // The time seeds elapsedTime and starts the race only on the first update;
                        // later it is read and dropped to keep the stream aligned.
                        if (!RemoteSession.getRaceSession(RemoteSession.this).raceStarted) {
                            RemoteSession.getRaceSession(RemoteSession.this).race.elapsedTime = in.readLong();
                            RemoteSession.getRaceSession(RemoteSession.this).startRace();
                        } else {
                            in.readLong();
                        }
                        break;
                    }
                    // A byte car index and an int throttle limit.
                    case 21: { // grant control
                        final DataInputStream in = this.input;
                        final byte carIndex = in.readByte();
                        final int maxThrottle = in.readInt();
                        RemoteSession.getRaceSession(RemoteSession.this).setCarControl(carIndex, maxThrottle);
                        break;
                    }
                    // A byte node index followed by an int that is skipped; the node goes to
                    // onCheckpoint with 1 as the first argument, and car 0's controller is
                    // attached to the race at that node.
                    case 20: { // checkpoint
                        final DataInputStream in = this.input;
                        final byte node = in.readByte();
                        in.readInt();
                        final NodeGraph nodes = RemoteSession.getRaceSession(RemoteSession.this).world.getNodes();
                        final RaceController trackControl = RemoteSession.getRaceSession(RemoteSession.this).race;
                        nodes.getNode(node);
                        trackControl.onCheckpoint(1, node, nodes);
                        final CarController carControl = (CarController) RemoteSession.this.getCar(0);
                        carControl.attachRace(RemoteSession.getRaceSession(RemoteSession.this).race, nodes.getNode(node));
                        break;
                    }
                    // The payload is a long timestamp.
                    case 22: { // restart
                        System.out.println("Processing restart command!");
                        final long ts = RemoteSession.getProtocol(RemoteSession.this).input.readLong();
                        RemoteSession.getRaceSession(RemoteSession.this).restart(ts);
                        break;
                    }
                    // Pause and resume both first overwrite the race's elapsed time with the long
                    // sent by the server.
                    case 23: { // pause
                        RemoteSession.getRaceSession(RemoteSession.this).race.elapsedTime = RemoteSession.getProtocol(RemoteSession.this).input.readLong();
                        RemoteSession.getRaceSession(RemoteSession.this).pause();
                        break;
                    }
                    case 24: { // resume
                        RemoteSession.getRaceSession(RemoteSession.this).race.elapsedTime = RemoteSession.getProtocol(RemoteSession.this).input.readLong();
                        RemoteSession.getRaceSession(RemoteSession.this).resume();
                        break;
                    }

                    // Unknown codes go to the base processor.
                    default:
                        super.handleCommand(command);
                }
            }

            // Any processing error ends the application through fatalError.
            public final void handleError(final Exception e) {
                e.printStackTrace();
                Midlet.fatalError(e.getClass() + "with message: " + e.getMessage());
            }
        };
        try {
            System.out.println("Sending HELLO command...");
            this.protocol.writeByte(0);
            this.protocol.output.writeUTF(name);
            this.protocol.output.flush();
            System.out.println("Waiting for HELLO responce...");
            this.remoteName = this.protocol.input.readUTF();
            this.protocol.output.writeLong(System.currentTimeMillis());
            this.protocol.flush();
            System.out.println("Remote player name is " + remoteName);
        } catch (IOException e) {
            closeQuietly();
            throw new IOException("Can't connect to server: " + e.getClass() + " with message " + e.getMessage());
        }
        System.out.println("Connected to server: " + this.remoteName);
    }

    // Key codes are mapped to control bits sent to the server
    public final void setControl(final int i) {
         // Key codes -4 to -1 and keys 3, 2, 7, 4 and star set the bits 2, 1, 8, 4 and 16. The
         // whole mask is sent each time, so holding 2 and then 3 sends 1 and then 3. Other keys
         // are ignored.
         switch (i) {
            case -4:
            case Canvas.KEY_NUM3:
                this.setFlag(2);
                this.sendControls();
                break;
            case -3:
            case Canvas.KEY_NUM2:
                this.setFlag(1);
                this.sendControls();
                break;
            case -2:
            case Canvas.KEY_NUM7:
                this.setFlag(8);
                this.sendControls();
                break;
            case -1:
            case Canvas.KEY_NUM4:
                this.setFlag(4);
                this.sendControls();
                break;
            case Canvas.KEY_STAR:
                this.setFlag(16);
                this.sendControls();
                break;
        }
    }
    
    /**
     * Mirror of setControl: clears the key's bit and sends the mask.
     */
    public final void dispatchKeyReleased(final int i) {
         switch (i) {
            case -4:
            case Canvas.KEY_NUM3:
                this.clearFlag(2);
                this.sendControls();
                break;
            case -3:
            case Canvas.KEY_NUM2:
                this.clearFlag(1);
                this.sendControls();
                break;
            case -2:
            case Canvas.KEY_NUM7:
                this.clearFlag(8);
                this.sendControls();
                break;
            case -1:
            case Canvas.KEY_NUM4:
                this.clearFlag(4);
                this.sendControls();
                break;
            case Canvas.KEY_STAR:
                this.clearFlag(16);
                this.sendControls();                
                break;
        }
    }

    private void clearFlag(final int flag) {
        this.controlFlags &= ~flag;
    }

    private void setFlag(final int flag) {
        this.controlFlags |= flag;
    }

    /**
     * Sends command 13 with the mask as one byte, at most 31, and hands it to the processor as
     * pending; a write failure is only printed.
     */
    private void sendControls() {
        try {
            final Packet p = new Packet(13);
            p.out.writeByte(this.controlFlags);
            p.out.flush();
            this.protocol.setPending(p, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Command 16 tells the server this client's race is ready.
     */
    public final void sendReady() throws IOException {
        this.protocol.sendByte(16);
    }

    /**
     * Setting carId to 0 ends a pending LOAD wait without a race. It then sends close (25), stops
     * the processor and closes the streams and the connection, each step guarded separately.
     */
    public final void close() {
        try {
            this.carId = 0;
            this.protocol.sendByte(25);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            this.protocol.stop();
            try {
                this.protocol.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                this.protocol.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                this.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when the handshake fails; errors are swallowed.
     */
    private void closeQuietly() {
        this.protocol.stop();
        try {
            this.protocol.input.close();
            this.protocol.output.close();
            this.connection.close();
        } catch (IOException e) {
            
        }
    }

    /**
     * Static accessors used by the anonymous command processor; each setter returns the value it
     * stored.
     */
    public static Listener2 getMenu(final RemoteSession r) {
        return r.menu;
    }

    public static int setCarId(final RemoteSession r, final int carId) {
        return r.carId = carId;
    }

    public static int setColour(final RemoteSession r, final int colour) {
        return r.colour = colour;
    }

    public static int setTuning(final RemoteSession r, final int tuning) {
        return r.tuning = tuning;
    }

    public static CommandProcessor getProtocol(final RemoteSession r) {
        return r.protocol;
    }

    public static Listener getRaceSession(final RemoteSession r) {
        return r.raceSession;
    }

    public static StreamConnection getConnection(final RemoteSession r) {
        return r.connection;
    }

    public static int setOtherColour(final RemoteSession r, final int otherColour) {
        return r.otherColour = otherColour;
    }

    public static int setOtherTuning(final RemoteSession r, final int otherTuning) {
        return r.otherTuning = otherTuning;
    }

    public static int setSlot(final RemoteSession r, final int slot) {
        return r.slot = slot;
    }

    public static int getCarId(final RemoteSession r) {
        return r.carId;
    }

    public static int getColour(final RemoteSession r) {
        return r.colour;
    }

    public static int getTuning(final RemoteSession r) {
        return r.tuning;
    }

    public static Listener setRaceSession(final RemoteSession r, final Listener raceSession) {
        return r.raceSession = raceSession;
    }

    public static int getOtherColour(final RemoteSession r) {
        return r.otherColour;
    }

    public static int getOtherTuning(final RemoteSession r) {
        return r.otherTuning;
    }

    public static int getSlot(final RemoteSession r) {
        return r.slot;
    }
}
