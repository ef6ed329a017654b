package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

  /**
   * <p>
   * A track: its name, its number and its node graph.
   * </p>
   */
public final class RecordEntry {
  public String name;

  public int index;

  public NodeGraph graph;

  public static DataInputStream open(int index) {
    // A track file is named by its number.
    return new DataInputStream(RecordEntry.class.getResourceAsStream("/pkgs/tracks/" + index));
  }

  // the tracks of /pkgs/tracks/index (short n; n x UTF name), each with its node graph
  public static RecordEntry[] loadAll() throws IOException {
    DataInputStream dis = new DataInputStream(RecordEntry.class.getResourceAsStream("/pkgs/tracks/index"));
    RecordEntry[] tracks = new RecordEntry[dis.readShort()];
    for (int i = 0; i < tracks.length; i++) {
      tracks[i] = new RecordEntry();
      tracks[i].name = dis.readUTF();
      tracks[i].index = i;
      // The graph comes from file i, so a track's number is its position in the index.
      DataInputStream track = open(i);
      tracks[i].graph = new NodeGraph(track, null);
      track.close();
    }
    dis.close();
    return tracks;
  }
}
