/**
 * Told when an item changes: a form's input edited, or a loading task done.
 */
public interface Listener {
    /**
     * Receives the changed item itself, so one listener can serve several items.
     */
    void onItemChanged(Item item);
}
