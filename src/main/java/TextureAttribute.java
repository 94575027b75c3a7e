import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Texture reference: one data word; the texture index is data + 256 * subtype - 1, so data 0 of
 * subtype 0 gives 65535, no texture.
 */
public class TextureAttribute extends BlockAttribute {
  TextureMapRef ref;

  public TextureAttribute() {
    id = 0x0050;
  }

  public long read(InputStream is, long len) throws IOException {
      char data = UShort.parseUShort(is).getCharValue();
      // The result wraps to 16 bits, so data 0 of subtype 0 gives -1, which becomes 65535.
      ref = new TextureMapRef((data + 256 * (id & 7) - 1) & 0xffff, null);
      return 1;
  }

  public void write(OutputStream out) throws IOException, PSDLWriteException {
    UShort.write(id, out);
    // This is the inverse of read: index 65535 with subtype 0 writes data 0.
    UShort.write((char)(ref.getIndex() + 1 - 256 * (id & 7)), out);
  }

  public long getLength() {
    return 2;
  }

  public String toString() {
    return UShort.toHexString(id)+" texture "+ref;
  }
}
