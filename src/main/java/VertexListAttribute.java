import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Block attribute made of vertex refs. Built as it is for the sidewalk strips (0x08 with its count
 * word, 0x0B-0x0F), the crosswalks and the road fans; the subclasses lay out their own words.
 */
public class VertexListAttribute extends BlockAttribute {
  VertexRefList vertexrefs = new VertexRefList();

  public long read(InputStream is, long len) throws IOException {
    long myLen = 0;
    // The low 3 bits give the count; 0 means a count word follows.
    int n = id & 7;
    if (n == 0) {
      n = UShort.parseUShort(is).getCharValue();
      myLen += 1;
    }
    readVertexRefs(is, words((id >> 3) & 0xf, n));
    // This returns the words consumed: the count word, if any, plus one per ref.
    return myLen + vertexrefs.size();
  }

  public void write(OutputStream out) throws IOException, PSDLWriteException {
    UShort.write(id, out);
    // 0x08 is the only count-word id built as this class: a sidewalk strip of ref pairs.
    if ((id & 7) == 0) {
      UShort.write((char)(vertexrefs.size() / 2), out);
    }
    writeVertexRefs(out);
  }

  public long getLength() {
    // The length is in 16-bit words: the id, an optional count word, and the refs.
    return ((id & 7) == 0 ? 2 : 1) + vertexrefs.size();
  }

  public void readVertexRefs(InputStream is, int n) throws IOException {
    for (int i = 0; i < n; i++) {
      vertexrefs.add(new VertexRef(UShort.parseUShort(is).getCharValue()));
    }
  }

  public void writeVertexRefs(OutputStream out) throws IOException {
    for (int i = 0; i < vertexrefs.size(); i++) {
      UShort.write((char)vertexrefs.referenceAt(i).getIndex(), out);
    }
  }

  public VertexRefList getVertexRefs() {
    return vertexrefs;
  }

  /**
   * The refs, as VertexRefListView lists them.
   */
  public VertexRefList getData() {
    return vertexrefs;
  }

  public String toString() {
    return UShort.toHexString(id)+" vertex list ("+vertexrefs.size()+" vertices)";
  }
}
