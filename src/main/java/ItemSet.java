import java.util.Vector;

/**
 * Ordered list of items (or commands) kept in a Vector.
 */
public class ItemSet {
    private final Vector elements = new Vector();

    public void add(Object element) {
        elements.addElement(element);
    }

    public void insert(int index, Object element) {
        elements.insertElementAt(element, index);
    }

    /**
     * Returns the removed element; the later elements each move down one index.
     */
    public Object remove(int index) {
        Object element = elements.elementAt(index);
        elements.removeElementAt(index);
        return element;
    }

    public Object get(int index) {
        return elements.elementAt(index);
    }

    public int size() {
        return elements.size();
    }

    public boolean contains(Object element) {
        return elements.contains(element);
    }

    /**
     * Copies the elements into the given array, which must hold size() entries, and returns it.
     */
    public Object[] toArray(Object[] array) {
        // Vector.copyInto throws IndexOutOfBoundsException when the array is too short.
        elements.copyInto(array);
        return array;
    }
}
