/*
 * Holds Vertex3D elements in a Vector and relays two kinds of selection events to listeners
 * registered on it. Calling verticesSelected or vertexRefsSelected passes the same array to each
 * registered listener of that kind, in the order they were added.
 */
import java.util.Vector;

public class VertexList extends Vector {

    /**
     * The two listener lists are separate, so a listener only gets the event kind it was
     * registered for.
     */
    protected Vector vertexSelectionListeners = new Vector();
    protected Vector vertexRefSelectionListeners = new Vector();

    public Vertex3D vertexAt(int i) {
        return (Vertex3D)super.elementAt(i);
    }

    public void addVertexSelectionListener(VertexSelectionListener l) {
        vertexSelectionListeners.add(l);
    }
    public void removeVertexSelectionListener(VertexSelectionListener l) {
        vertexSelectionListeners.remove(l);
    }
    /**
     * Listeners are called one after another on the caller's thread, and a listener added twice is
     * notified twice.
     */
    protected void fireVertexSelection(Object[] objects) {
        for (int i=0; i<vertexSelectionListeners.size(); i++) {
            VertexSelectionListener vsl = (VertexSelectionListener)
                    vertexSelectionListeners.elementAt(i);
            vsl.verticesSelected(objects);
        }
    }
    /**
     * Makes the list itself usable as a vertex selection listener that forwards to its own
     * listeners.
     */
    public void verticesSelected(Object[] objects) {
        fireVertexSelection(objects);
    }

    public void addVertexRefSelectionListener(
            VertexRefSelectionListener l) {
        vertexRefSelectionListeners.add(l);
    }
    public void removeVertexRefSelectionListener(
            VertexRefSelectionListener l) {
        vertexRefSelectionListeners.remove(l);
    }
    protected void fireVertexRefSelection(Object[] objects) {
        for (int i=0; i<vertexRefSelectionListeners.size(); i++) {
            VertexRefSelectionListener vrsl = (VertexRefSelectionListener)
                    vertexRefSelectionListeners.elementAt(i);
            vrsl.vertexRefsSelected(objects);
        }
    }
    /**
     * Forwards vertex reference selections the same way verticesSelected forwards vertex
     * selections.
     */
    public void vertexRefsSelected(Object[] objects) {
        fireVertexRefSelection(objects);
    }

}
