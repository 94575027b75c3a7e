/*
 * Reads and writes attribute 0x0040 with the Attribute00c0 layout: a section count, flags and
 * unknown words, then six vertex refs per cross section; the inherited getLength also accepts this
 * id.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Attribute0040 extends Attribute00c0 {

  public Attribute0040() {
    id = 0x0040;
  }

  public long read(InputStream is, long len) throws IOException {
      long myLen = 0;
      // Other ids keep the nSections already set; nSections 3 requests 18 refs and returns 1 + 2 +
      // vertexrefs.size().
      if (id == 0x0040) {
        nSections = UShort.parseUShort(is).getCharValue();
        myLen += 1;
      }
      flags = UShort.parseUShort(is).getCharValue();
      unknown = UShort.parseUShort(is).getCharValue();
      readVertexRefs(is, 6 * nSections);
      myLen += (2 + vertexrefs.size());
      return myLen;
  }

  public void write(OutputStream out) throws IOException, PSDLWriteException {
    if (id == 0x0040) {
      if (vertexrefs.size() < 12) {
	throw new PSDLWriteException
	  ("Attribute 0x0040 requires at least 12 vertices");
      }
      if (vertexrefs.size() % 6 != 0) {
	throw new PSDLWriteException
	  ("Attribute 0x0040 requires a multiple of 6 vertices");
      }
    } else {
      if (vertexrefs.size() != nSections * 6) {
	throw new PSDLWriteException
	  ("Attribute 0x"+Integer.toHexString(id)+" requires "+nSections*6+" vertices");
      }
    }
    UShort.write(id, out);
    if (id == 0x0040) {
      // The count comes from the list, not the field: 18 refs write 3.
      UShort.write((char)nSections(), out);
    }
    UShort.write(flags, out);
    UShort.write(unknown, out);
    writeVertexRefs(out);
  }

  public String toString() {
    String res = UShort.toHexString(id)+" onramp divided road strip";
    if (id != 0x0040) {
      res = res+" ("+(int)nSections+" cross sections)";
    }
    return res;
  }
}
