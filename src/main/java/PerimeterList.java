/**
 * The perimeter of a block.
 */
public class PerimeterList extends VertexRefList {

  public PerimeterVertex perimeterAt(int i) {
    // Every element must be a PerimeterVertex, or the cast throws.
    return (PerimeterVertex)elementAt(i);
  }
}
