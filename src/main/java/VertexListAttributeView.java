/**
 * Editor for a vertex list attribute: its vertices.
 */
public class VertexListAttributeView extends BlockAttributeView {

  protected VertexRefListView vertices = new VertexRefListView("Vertices");

  public VertexListAttributeView(BlockAttribute ba) {
    super();

    layoutRows();
    // The view edits the attribute's own list, not a copy.
    vertices.setList(((VertexListAttribute)ba).getData());
    addList(vertices);
  }
}
