import java.io.IOException;
import java.io.InputStream;

/**
 * Fixed-size block attribute with no fields of its own.
 */
public class Attribute004b extends BlockAttribute {

  public Attribute004b() {
    super();
    id = 0x004b;
  }

  public long read(InputStream is, long len) throws IOException {
      long myLen = 0;
      // Always reads exactly 3 words, whatever len says.
      myLen += super.read(is, 3);
      return myLen;
  }

  public String toString() {
    String res = UShort.toHexString(id);
    return res;
  }
}
