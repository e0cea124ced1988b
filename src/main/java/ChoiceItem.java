import javax.microedition.lcdui.Image;

/**
 * One row of a choice list: text beside an optional image, selected or not.
 */
public class ChoiceItem extends ImageItem {
    public boolean selected;

    public ChoiceItem(String text, Image image, int choiceType, Style style) {
        super(text, image, style);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Goes through setSelected, so a subclass overriding it also sees toggles.
     */
    public void toggleSelected() {
        setSelected(!selected);
    }
}
