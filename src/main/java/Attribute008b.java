import java.io.IOException;
import java.io.InputStream;

/**
 * Fixed-size block attribute with no fields of its own.
 */
public class Attribute008b extends BlockAttribute {

  public Attribute008b() {
    super();
    id = 0x008b;
  }

  public long read(InputStream is, long len) throws IOException {
      long myLen = 0;
      // Always reads exactly 6 words, whatever len says.
      myLen += super.read(is, 6);
      return myLen;
  }

  public String toString() {
    String res = UShort.toHexString(id);
    return res;
  }
}
