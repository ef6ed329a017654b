package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

  /**
   * <p>
   * A command to send: its id, then the data written through out.
   * </p>
   */
public final class Packet {
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public DataOutputStream out = new DataOutputStream(buffer);

  public Packet(int command) throws IOException {
    out.writeByte(command);
  }

  public final DataInputStream getStream() {
    return new DataInputStream(new ByteArrayInputStream(buffer.toByteArray()));
  }
}
