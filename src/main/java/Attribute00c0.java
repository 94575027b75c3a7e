/*
 * Models a divided road strip attribute: six vertex refs per cross section, preceded by a flags
 * word and an unknown word, with the section count stored only for id 0x00c0. read fills the
 * fields from a stream, write validates the list and emits the same order, and getLength predicts
 * that output or returns 0. Attribute0040 reuses all three fields and this getLength.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Attribute00c0 extends VertexListAttribute {
  char nSections;
  char flags;
  char unknown;

  public Attribute00c0() {
    id = 0x00c0;
  }

  public int nSections() {
    return vertexrefs.size() / 6;
  }

  public long read(InputStream is, long len) throws IOException {
      long myLen = 0;
      if (id == 0x00c0) {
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
    // Id 0x00c0 needs at least two whole sections; other ids need exactly nSections of them.
    if (id == 0x00c0) {
      if (vertexrefs.size() < 12) {
	throw new PSDLWriteException
	  ("Attribute 0x00c0 requires at least 12 vertices");
      }
      if (vertexrefs.size() % 6 != 0) {
	throw new PSDLWriteException
	  ("Attribute 0x00c0 requires a multiple of 6 vertices");
      }
    } else {
      if (vertexrefs.size() != nSections * 6) {
	throw new PSDLWriteException
	  ("Attribute 0x"+Integer.toHexString(id)+" requires "+nSections*6+" vertices");
      }
    }
    UShort.write(id, out);
    if (id == 0x00c0) {
      UShort.write((char)nSections(), out);
    }
    UShort.write(flags, out);
    UShort.write(unknown, out);
    writeVertexRefs(out);
  }

  public String toHexString() {
    return "";
  }

  public long getLength() {
    long len =0;
    if (id == 0x00c0 || id == 0x0040) {
      if (vertexrefs.size() < 12 || vertexrefs.size() % 6 != 0)
	return 0;
      // Id, count, flags and unknown add 4, so 12 refs give 16; without the count it is 3.
      len = 4 + vertexrefs.size();
    } else {
      if (vertexrefs.size() != nSections * 6)
	return 0;
      len = 3 + vertexrefs.size();
    }
    return len;
  }

  public String toString() {
    String res = UShort.toHexString(id)+" divided road strip";
    if (id != 0x00c0) {
      res = res+" ("+(int)nSections+" cross sections)";
    }
    return res;
  }
}
