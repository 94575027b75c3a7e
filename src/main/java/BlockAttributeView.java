/*
 * Builds the Swing editor for a block attribute. getInstance picks a view class, first by exact
 * class in a lazily filled table, then by an instanceof chain, and constructs it reflectively
 * through a constructor taking BlockAttribute. The plain constructor leaves a Value label as
 * component 0 for subclasses that build their own rows with layoutRows, addField and addList. The
 * BlockAttribute constructor shows the raw data as a list of unsigned shorts.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BlockAttributeView extends DefaultDataView {

  /**
   * Maps attribute classes to view classes; stays null until the first getInstance call.
   */
  protected static Hashtable attributeTypes = null;

  protected JPanel panel;
  protected BlockAttribute attribute;
  protected UShortListView view = null;

  public BlockAttributeView() {
    initialize();
    JLabel l = new JLabel("Value");
    // This label is component 0, which layoutRows and Attribute00c0View put on its own row.
    panel.add(l);
  }

  public BlockAttributeView(BlockAttribute attr) {
    initialize();

    panel.setLayout(new BorderLayout());
    view = new UShortListView("Data");
    view.setList(attr.data);
    panel.add(view, BorderLayout.CENTER);
  }

  protected void initialize() {
    panel = new JPanel();
    // Both constructors call this first, so panel is non-null before anything is added.
    component = panel;
  }

  /**
   * Lays the panel out as Attribute00c0View does: the "Value" label on a row of its own, then
   * the rows that addField and addList add.
   */
  protected void layoutRows() {
    panel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    ((GridBagLayout)panel.getLayout()).setConstraints(panel.getComponent(0), gbc);
  }

  /**
   * Adds a row of a label and a text field; Enter in the field goes to the listener.
   */
  protected JTextField addField(String label, String value, ActionListener listener) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    // These constraints take effect only after layoutRows has set the GridBagLayout.
    panel.add(new JLabel(label), gbc);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    JTextField field = new JTextField(value);
    field.addActionListener(listener);
    panel.add(field, gbc);
    return field;
  }

  /**
   * Adds a list that takes all remaining rows.
   */
  protected void addList(ListView list) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTH;
    panel.add(list, gbc);
  }

  protected static void init() {
    attributeTypes = new Hashtable();
    attributeTypes.put(TextureAttribute.class, TextureAttributeView.class);
    attributeTypes.put(Attribute005e.class, Attribute005eView.class);
    // Lookups use the exact class, so a subclass of TextureAttribute is not matched here and falls
    // through to the instanceof chain.
    attributeTypes.put(Attribute0051.class, TextureAttributeView.class);
  }

  public static BlockAttributeView getInstance(BlockAttribute ba) {
    if (attributeTypes==null)
      init();
    try {
      Class viewClass = (Class)attributeTypes.get(ba.getClass());
      if (viewClass == null) {
        if (ba instanceof Attribute0060) {
          viewClass = Attribute0060View.class;
        }
        // The tests form one else-if chain, so each attribute gets the view of the first type
        // that it is an instance of.
        else if (ba instanceof Attribute00c0) {
          viewClass = Attribute00c0View.class;
        } else if (ba instanceof AttributeFacade) {
          viewClass = AttributeFacadeView.class;
        } else if (ba instanceof VertexListAttribute) {
          viewClass = VertexListAttributeView.class;
        } else {
          viewClass = BlockAttributeView.class;
        }
      }
      // Each view class needs a public constructor taking BlockAttribute, or this fails with
      // NoSuchMethodException.
      return (BlockAttributeView) viewClass.getConstructor(BlockAttribute.class).newInstance(ba);
    } catch (InvocationTargetException ite) {
      // Exceptions thrown inside the view constructor arrive wrapped; only their cause is logged.
      Throwable sub = ite.getTargetException();
      System.err.println("BlockAttributeView.getInstance: "+sub);
      sub.printStackTrace(System.err);
    } catch (NoSuchMethodException nsme) {
      System.err.println("BlockAttributeView.getInstance: "+nsme);
      nsme.printStackTrace(System.err);
    } catch (IllegalAccessException iae) {
      System.err.println("BlockAttributeView.getInstance: "+iae);
      iae.printStackTrace(System.err);
    } catch (InstantiationException ie) {
      System.err.println("BlockAttributeView.getInstance: "+ie);
      ie.printStackTrace(System.err);
    }
    // Reached only after a failure is logged, so callers must handle null.
    return null;
  }
}
