import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base editor for block attributes; getInstance picks the matching subclass.
 */
public class BlockAttributeView extends DefaultDataView {

  /**
   * Maps an exact attribute class to its view class, built lazily on first getInstance.
   */
  protected static Hashtable attributeTypes = null;

  protected JPanel panel;
  protected BlockAttribute attribute;
  protected UShortListView view = null;

  /**
   * Used by subclasses, which set their own layout; the label becomes component 0.
   */
  public BlockAttributeView() {
    initialize();
    JLabel l = new JLabel("Value");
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

  /**
   * Exact-class entries only; subclasses are matched by the isInstance chain in getInstance.
   * Attribute0051 shares the texture view.
   */
  protected static void init() {
    attributeTypes = new Hashtable();
    attributeTypes.put
      (textureAttributeClass==null?
       (textureAttributeClass=loadClass("TextureAttribute")):textureAttributeClass,
       textureAttributeViewClass==null?
       (textureAttributeViewClass=loadClass("TextureAttributeView"))
       :textureAttributeViewClass);
    attributeTypes.put
      (attribute005eClass==null?
       (attribute005eClass=loadClass("Attribute005e")):attribute005eClass,
       attribute005eViewClass==null?
       (attribute005eViewClass=loadClass("Attribute005eView"))
       :attribute005eViewClass);
    attributeTypes.put
      (attribute0051Class==null?
       (attribute0051Class=loadClass("Attribute0051")):attribute0051Class,
       textureAttributeViewClass==null?
       (textureAttributeViewClass=loadClass("TextureAttributeView"))
       :textureAttributeViewClass);
  }

  /**
   * Returns null if the view constructor cannot be found, accessed or run; the error is printed to
   * stderr.
   */
  public static BlockAttributeView getInstance(BlockAttribute ba) {
    if (attributeTypes==null)
      init();
    try {
      Class viewClass = (Class)attributeTypes.get(ba.getClass());
      // Fallback when the exact class isn't registered: tries base classes in order.
      if (viewClass == null) {
        if ((attribute0060Class==null?
            (attribute0060Class=loadClass("Attribute0060")):attribute0060Class).isInstance(ba)) {
          viewClass = attribute0060ViewClass==null?
            (attribute0060ViewClass=loadClass("Attribute0060View"))
            :attribute0060ViewClass;
        }
        // The tests form one else-if chain, so each attribute gets the view of the first type
        // that it is an instance of.
        else if ((attribute00c0Class==null?
            (attribute00c0Class=loadClass("Attribute00c0")):attribute00c0Class).isInstance(ba)) {
          viewClass = attribute00c0ViewClass==null?
            (attribute00c0ViewClass=loadClass("Attribute00c0View"))
            :attribute00c0ViewClass;
        } else if ((attributeFacadeClass==null?
            (attributeFacadeClass=loadClass("AttributeFacade")):attributeFacadeClass).isInstance(ba)) {
          viewClass = attributeFacadeViewClass==null?
            (attributeFacadeViewClass=loadClass("AttributeFacadeView"))
            :attributeFacadeViewClass;
        } else if ((vertexListAttributeClass==null?
            (vertexListAttributeClass=loadClass("VertexListAttribute"))
            :vertexListAttributeClass).isInstance(ba)) {
          viewClass = vertexListAttributeViewClass==null?
            (vertexListAttributeViewClass=loadClass("VertexListAttributeView"))
            :vertexListAttributeViewClass;
        } else {
          viewClass = blockAttributeViewClass==null?
            (blockAttributeViewClass=loadClass("BlockAttributeView"))
            :blockAttributeViewClass;
        }
      }
      // Every view class needs a public constructor taking BlockAttribute, not the concrete type.
      return (BlockAttributeView)(viewClass.getConstructor(new Class[]{blockAttributeClass==null?
            (blockAttributeClass=loadClass("BlockAttribute"))
            :blockAttributeClass}).newInstance
                           (new Object[]{ba}));
    } catch (InvocationTargetException ite) {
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
    return null;
  }

  /**
   * Turns a missing class into an Error, so it propagates past getInstance's catches.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   * Lazily loaded class cache; each slot is filled on first use via loadClass.
   */
  static Class textureAttributeClass;
  static Class textureAttributeViewClass;
  static Class attribute005eClass;
  static Class attribute005eViewClass;
  static Class attribute0051Class;
  static Class attribute0060Class;
  static Class attribute0060ViewClass;
  static Class attribute00c0Class;
  static Class attribute00c0ViewClass;
  static Class attributeFacadeClass;
  static Class attributeFacadeViewClass;
  static Class vertexListAttributeClass;
  static Class vertexListAttributeViewClass;
  static Class blockAttributeViewClass;
  static Class blockAttributeClass;
}
