/*
 * Reads, validates and writes a rectangle strip attribute holding two vertex refs per cross
 * section. Id 0x0090 carries its own section count and needs at least two sections; other ids rely
 * on a preset nSections that the list length must match exactly.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Attribute0090 extends VertexListAttribute {
  char nSections;

  public Attribute0090() {
    id = 0x0090;
  }

  /**
   * Uses the list length, not the field; write rejects odd lengths first, so 10 refs write a count
   * of 5.
   */
  public int nSections() {
    return vertexrefs.size() / 2;
  }

  public long read(InputStream is, long len) throws IOException {
      long myLen = 0;
      if (id == 0x0090) {
        nSections = UShort.parseUShort(is).getCharValue();
        myLen += 1;
      }
      readVertexRefs(is, 2 * nSections);
      myLen += vertexrefs.size();
      return myLen;
  }

  public void write(OutputStream out) throws IOException, PSDLWriteException {
    if (id == 0x0090) {
      if (vertexrefs.size() < 4) {
	throw new PSDLWriteException
	  ("Attribute 0x0090 requires at least 4 vertices");
      }
      if (vertexrefs.size() % 2 != 0) {
	throw new PSDLWriteException
	  ("Attribute 0x0090 requires a multiple of 2 vertices");
      }
    } else {
      if (vertexrefs.size() != nSections * 2) {
	throw new PSDLWriteException
	  ("Attribute 0x"+Integer.toHexString(id)+" requires "+nSections*2+" vertices");
      }
    }
    UShort.write(id, out);
    if (id == 0x0090) {
      UShort.write((char)nSections(), out);
    }
    writeVertexRefs(out);
  }

  public String toHexString() {
    return "";
  }

  /**
   * Returns 0 wherever write would throw; otherwise 2 + refs for 0x0090 (id and count) or 1 +
   * refs, so 4 refs give 6.
   */
  public long getLength() {
    long len =0;
    if (id == 0x0090) {
      if (vertexrefs.size() < 4 || vertexrefs.size() % 2 != 0)
	return 0;
      len = 2 + vertexrefs.size();
    } else {
      if (vertexrefs.size() != nSections * 2)
	return 0;
      len = 1 + vertexrefs.size();
    }
    return len;
  }

  public String toString() {
    String res = UShort.toHexString(id)+" rectangle strip";
    if (id != 0x0090) {
      res = res+" ("+(int)nSections+" cross sections)";
    }
    return res;
  }
}
