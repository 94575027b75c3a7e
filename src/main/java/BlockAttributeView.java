import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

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
        // This is a new if, not else-if, so an Attribute0060 that is not also one of the later
        // types falls through to the final else and gets BlockAttributeView.
        if ((attribute00c0Class==null?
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
