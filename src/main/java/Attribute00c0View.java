/*
 * Editor panel for an Attribute00c0, and so also for Attribute0040: hex text fields for flags and
 * unknown, then the vertex ref list. Pressing Enter in a field writes the parsed value back into
 * the attribute and tells the enclosing ListView that the data changed.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class Attribute00c0View extends BlockAttributeView implements ActionListener {

  protected JTextField flags = new JTextField();
  protected JTextField unknown = new JTextField();
  protected VertexRefListView vertices = new VertexRefListView("Vertices");
  Attribute00c0 attr;

  public Attribute00c0View(BlockAttribute ba) {
    super();

    // Throws ClassCastException unless the attribute is an Attribute00c0.
    attr = (Attribute00c0)ba;
    GridBagLayout gbag = new GridBagLayout();
    panel.setLayout(gbag);
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    // Component 0 is the Value label that the superclass constructor added; REMAINDER puts it on a
    // row of its own.
    gbag.setConstraints(panel.getComponent(0), gbc);

    gbc.fill = GridBagConstraints.NONE;
    // RELATIVE then REMAINDER makes each label and field one row, and weightx 1.0 lets the field
    // take the spare width.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor  = GridBagConstraints.NORTHWEST;
    JLabel label = new JLabel("Flags: ");
    panel.add(label, gbc);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    flags.setText(""+Integer.toHexString(attr.flags));
    flags.addActionListener(this);
    panel.add(flags, gbc);

    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor  = GridBagConstraints.NORTHWEST;
    JLabel label1 = new JLabel("Unknown: ");
    panel.add(label1, gbc);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    unknown.setText(""+Integer.toHexString(attr.unknown));
    unknown.addActionListener(this);
    panel.add(unknown, gbc);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // REMAINDER height and weighty 1.0 let the list fill all vertical space below the fields.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTH;

    vertices.setList(attr.getData());
    panel.add(vertices, gbc);
  }

  public void actionPerformed(ActionEvent ae) {
    Object src = ae.getSource();
    if (src == flags) {
      // Text is parsed as hex and cast to char, keeping the low 16 bits: 1f gives 31 and 10000
      // gives 0. Non-hex text throws NumberFormatException.
      attr.flags = (char)Integer.parseInt(flags.getText(),16);
    } else if (src == unknown) {
      attr.unknown = (char)Integer.parseInt(unknown.getText(),16);
    }
    ((ListView)panel.getParent()).dataChanged();
  }

}
