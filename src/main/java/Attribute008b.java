/*
 * Attribute 0x008b: read ignores len and always asks BlockAttribute for a fixed length of 6.
 */
import java.io.IOException;
import java.io.InputStream;

public class Attribute008b extends BlockAttribute {

  public Attribute008b() {
    super();
    id = 0x008b;
  }

  public long read(InputStream is, long len) throws IOException {
      return super.read(is, 6);
  }

  public String toString() {
    return UShort.toHexString(id);
  }
}
