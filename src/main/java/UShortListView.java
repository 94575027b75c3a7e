/**
 * Lists the words of an attribute in hex.
 */
public class UShortListView extends ListView {

  public UShortListView(String title) {
    // This only passes the title on.
    super(title);
  }
}
