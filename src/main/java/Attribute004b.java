/*
 * Attribute 0x004b: read ignores len and always asks BlockAttribute for a fixed length of 3.
 */
import java.io.IOException;
import java.io.InputStream;

public class Attribute004b extends BlockAttribute {

  public Attribute004b() {
    super();
    id = 0x004b;
  }

  public long read(InputStream is, long len) throws IOException {
      return super.read(is, 3);
  }

  public String toString() {
    return UShort.toHexString(id);
  }
}
