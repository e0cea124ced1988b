/**
 * Form screen holding an editable item under a label; changes of its items go to the listener.
 */
public class EditorHook extends Panel {
    private Listener listener;

    public EditorHook(String title, Style style) {
        super(title, style, true);
    }

    public void addItem(Item item) {
        menu.append(item);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the label as the subtitle, between the title and the items.
     */
    public void setLabel(String text, Style style) {
        subtitle = new FormItem(null, text, style);
        // Set so that getScreen on the subtitle reaches this form.
        subtitle.screen = this;
        subtitleHeight = subtitle.measure(width, width);
        hasSubtitle = true;
        // The items are laid out again below the new subtitle height.
        layoutContent(0, 0, width, viewHeight);
    }

    public void itemStateChanged(Item item) {
        if (listener != null) {
            listener.onItemChanged(item);
        }
    }
}
