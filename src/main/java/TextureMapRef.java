/**
 * A reference to an entry of a texture list; index 65535 means no texture.
 */
public class TextureMapRef {
  protected int index;
  protected TextureList list;

  public TextureMapRef(int index, TextureList list) {
    this.index = index;
    this.list = list;
  }

  public int getIndex() {
    return index;
  }

  public void setList(TextureList list) {
    this.list = list;
  }

  public String toString() {
    // The name is shown only when a list is bound and the index is within it; 65535 shows as the
    // number alone.
    return index + (list != null && index < list.size() ? " " + list.elementAt(index) : "");
  }
}
