import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

/**
 * Lists vertex refs; the vertices of the refs selected are marked in the 3D view, and the index of
 * a single selected ref is edited below the list and set on Enter.
 */
public class VertexRefListView extends ListView implements ActionListener {

  protected JTextField index = new JTextField();

  public VertexRefListView(String title) {
    super(title);
    index.addActionListener(this);
  }

  public void valueChanged(ListSelectionEvent e) {
    Object[] refs = list.getSelectedValues();
    if (Config.vertexList != null) {
      Object[] vertices = new Object[refs.length];
      for (int i = 0; i < refs.length; i++) {
        vertices[i] = Config.vertexList.vertexAt(((VertexRef)refs[i]).getIndex());
      }
      // The city's vertex list relays them to the terrain.
      Config.vertexList.verticesSelected(vertices);
    }
    if (refs.length == 1) {
      index.setText(refs[0].toString());
      setEditor(index);
    } else {
      setEditor(null);
    }
  }

  /**
   * Fires on Enter in the index field.
   */
  public void actionPerformed(ActionEvent ae) {
    ((VertexRef)list.getSelectedValue()).setIndex(Integer.parseInt(index.getText()));
    dataChanged();
  }
}
