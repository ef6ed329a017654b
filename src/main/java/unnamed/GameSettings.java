/*
 * Holds tile dimensions and a scale factor in a lazily created singleton, which load replaces with
 * values read from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameSettings {

    public int tileWidth;

    public int tileHeight;

    public float scale = 1.0f;

    public GameSettings() {
        this.tileWidth = 128;
        this.tileHeight = 64;
        this.scale = 1.0f;
    }

    /**
     * Reads big-endian width, height, one unused int and a float scale, in that order.
     */
    private GameSettings(final InputStream in) throws IOException {
        final DataInputStream input = new DataInputStream(in);
        this.tileWidth = input.readInt();
        this.tileHeight = input.readInt();
        input.readInt();
        this.scale = input.readFloat();
    }
    
    private static GameSettings instance;

    /**
     * Without a prior load, returns defaults of 128 by 64 tiles at scale 1.
     */
    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    public static void load(final InputStream in) throws IOException {
        instance = new GameSettings(in);
    }
}
