/*
 * Reads, validates and writes a road strip attribute whose vertex refs come in groups of four per
 * cross section. Only id 0x0080 stores its section count in the stream. For other ids the count
 * must already be in nSections, and write and getLength check the list against it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Attribute0080 extends VertexListAttribute {
  char nSections;

  public Attribute0080() {
    id = 0x0080;
  }

  public int nSections() {
    return vertexrefs.size() / 4;
  }

  public long read(InputStream is, long len) throws IOException {
      long myLen = 0;
      if (id == 0x0080) {
        nSections = UShort.parseUShort(is).getCharValue();
        myLen += 1;
      }
      // With nSections 3 this requests 12 refs; the returned count leaves out the id, which read
      // does not consume.
      readVertexRefs(is, 4 * nSections);
      myLen += vertexrefs.size();
      return myLen;
  }

  public void write(OutputStream out) throws IOException, PSDLWriteException {
    if (id == 0x0080) {
      if (vertexrefs.size() < 8) {
	throw new PSDLWriteException
	  ("Attribute 0x0080 requires at least 8 vertices");
      }
      if (vertexrefs.size() % 4 != 0) {
	throw new PSDLWriteException
	  ("Attribute 0x0080 requires a multiple of 4 vertices");
      }
    } else {
      if (vertexrefs.size() != nSections * 4) {
	throw new PSDLWriteException
	  ("Attribute 0x"+Integer.toHexString(id)+" requires "+nSections*4+" vertices");
      }
    }
    UShort.write(id, out);
    if (id == 0x0080) {
      UShort.write((char)nSections(), out);
    }
    writeVertexRefs(out);
  }

  public String toHexString() {
    return "";
  }

  /**
   * Mirrors write: returns 0 where write would throw, else refs plus 2 (id and count) or plus 1
   * (id only), so 12 refs give 14.
   */
  public long getLength() {
    long len =0;
    if (id == 0x0080) {
      if (vertexrefs.size() < 8 || vertexrefs.size() % 4 != 0)
	return 0;
      len = 2 + vertexrefs.size();
    } else {
      if (vertexrefs.size() != nSections * 4)
	return 0;
      len = 1 + vertexrefs.size();
    }
    return len;
  }

  public String toString() {
    String res = UShort.toHexString(id)+" road strip";
    if (id != 0x0080) {
      res = res+" ("+(int)nSections+" cross sections)";
    }
    return res;
  }
}
