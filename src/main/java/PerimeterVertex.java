/**
 * A perimeter entry of a block: a vertex ref and the neighbouring block index + 1 (0 = none).
 */
public class PerimeterVertex extends VertexRef {
  /**
   * The neighbour is an unsigned 16-bit word, read and written as in PSDLFile.
   */
  protected char neighbour;

  public PerimeterVertex(char index, char neighbour) {
    super(index);
    this.neighbour = neighbour;
  }
}
