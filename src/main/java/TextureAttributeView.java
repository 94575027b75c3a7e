import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Editor for TextureAttribute and Attribute0051: the texture index.
 */
public class TextureAttributeView extends BlockAttributeView implements ActionListener {

  protected JTextField index;
  TextureAttribute attr;

  public TextureAttributeView(BlockAttribute ba) {
    super();

    attr = (TextureAttribute)ba;
    layoutRows();
    index = addField("Texture index: ", ""+attr.ref.getIndex(), this);
  }

  /**
   * Fires on Enter in the index field.
   */
  public void actionPerformed(ActionEvent ae) {
    // Text that is not a number makes parseInt throw before ref is replaced. The existing list is
    // kept, so the name still shows.
    attr.ref = new TextureMapRef(Integer.parseInt(index.getText()), attr.ref.list);
    ((ListView)panel.getParent()).dataChanged();
  }
}
