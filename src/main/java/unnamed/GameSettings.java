package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameSettings {

    public int width;

    public int height;

    public float scale = 1.0f;

    public GameSettings() {
        this.width = 128;
        this.height = 64;
        this.scale = 1.0f;
    }

    private GameSettings(final InputStream in) throws IOException {
        final DataInputStream input = new DataInputStream(in);
        this.width = input.readInt();
        this.height = input.readInt();
        input.readInt();
        this.scale = input.readFloat();
    }
    
    private static GameSettings instance;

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
