import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade: bottom and top height refs, the u and v repeats, then the left and right vertex refs.
 */
public class Attribute005e extends AttributeFacade {

  public Attribute005e() {
    id = 0x005e;
  }

  public long read(InputStream is, long len) throws IOException {
      h0 = new HeightRef(UShort.parseUShort(is).getCharValue());
      h1 = new HeightRef(UShort.parseUShort(is).getCharValue());
      xRepeat = UShort.parseUShort(is).getCharValue();
      yRepeat = UShort.parseUShort(is).getCharValue();
      readVertexRefs(is, 2);
      return 6;
  }

  public void write(OutputStream out) throws IOException, PSDLWriteException {
    UShort.write(id, out);
    UShort.write((char)h0.getIndex(), out);
    UShort.write((char)h1.getIndex(), out);
    UShort.write((char)xRepeat, out);
    UShort.write((char)yRepeat, out);
    writeVertexRefs(out);
  }

  public long getLength() {
    return 5 + vertexrefs.size();
  }

  public String toString() {
    return UShort.toHexString(id)+" facade";
  }
}
