/**
 * A reference to a vertex of the city's vertex list.
 */
public class VertexRef {
  /**
   * A char holds 0 to 65535, matching the unsigned 16-bit word in the file.
   */
  protected char index;

  public VertexRef(char index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public String toString() {
    return Integer.toString(index);
  }
}
