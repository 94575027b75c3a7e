import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An unsigned 16-bit little-endian word of a city file.
 */
public class UShort {
  char value;

  public UShort(char value) {
    this.value = value;
  }

  public static UShort parseUShort(InputStream is) throws IOException {
    int low = is.read();
    int high = is.read();
    // A stream that ends before the second byte gives high < 0.
    if (high < 0)
      throw new EOFException("Unexpected end of attribute data");
    // The low byte comes first in the file.
    return new UShort((char)(low | (high << 8)));
  }

  public char getCharValue() {
    return value;
  }

  public static void write(char c, OutputStream out) throws IOException {
    out.write(c & 0xff);
    // The high byte is c >> 8; write keeps only the low 8 bits of each int.
    out.write(c >> 8);
  }

  /**
   * Four hex digits without a prefix, as ids and words are shown in the editors.
   */
  public static String toHexString(char c) {
    return String.format("%04x", (int)c);
  }

  public String toString() {
    return toHexString(value);
  }
}
