/*
 * Adds selection rules for the three MIDP choice kinds to an ItemList of ChoiceItem rows. The
 * constructors build or take the items and append each one through appendItem. The choice type is
 * fixed at construction and decides whether setItemSelected keeps one selection for the whole list
 * or a separate state in each row. handleKey lets ItemList handle navigation first, and only then
 * turns FIRE or a number key into a selection, an optional state-change notice and, for implicit
 * lists, a command sent to the owning screen. It reads and updates focus state it shares with
 * ItemList: focusIndex, focusedItem, focused, deferFocus, pendingFocus and valid.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Type 1 keeps a single selection. Type 2 (multipleMode) lets each item toggle on its own. Type 3
 * treats the focused item as the selection and dispatches a command on select.
 */
public class ChoiceModel extends ItemList {
    /**
     * Set only for Choice.MULTIPLE; then getSelectedIndex reports -1 and the selection state lives
     * in each row.
     */
    private boolean multipleMode;
    /**
     * Set only by the IMPLICIT branch of the constructor; for the other kinds the constructor
     * argument of the same name is not stored.
     */
    private boolean submitOnSelect;
    private int type;
    /**
     * Starts at 0, so the first single selection calls setSelected(false) on row 0 before
     * selecting the new row.
     */
    private int selectedIndex;
    /**
     * When null, handleKey sends ChoiceScreen.SELECT_COMMAND instead.
     */
    private Command selectCommand;
    
    public ChoiceModel(String label, int choiceType, String[] elements,
                       Image[] images, Style style,
                       boolean submitOnSelect) {
        // Turns the parallel string and image arrays into items, then hands them to the item-array
        // constructor.
        this(label, choiceType,
             createItems(elements, images, choiceType, style),
             style, submitOnSelect);
    }
    
    public ChoiceModel(String label, int choiceType,
                       ChoiceItem[] items, Style style,
                       boolean submitOnSelect) {
        super(label, false, style, -1, -1);
        switch (choiceType) {
        // Falls through to case 1 on purpose: type 2 differs only by setting multipleMode.
        case Choice.MULTIPLE:
            multipleMode = true;
        case Choice.EXCLUSIVE:
            break;
        case Choice.IMPLICIT:
            // An implicit list must be built with submitOnSelect true, or it is refused with
            // IllegalArgumentException.
            if (!submitOnSelect) throw new IllegalArgumentException();
            this.submitOnSelect = true;
            deferFocus = true;
            break;
        default:
            // Any other type value, such as Choice.POPUP, is refused.
            throw new IllegalArgumentException();
        }
        this.type = choiceType;
        for (int i = 0; i < items.length; i++)
            appendItem(items[i]);
    }
    
    private static ChoiceItem[] createItems(String[] elements, Image[] images,
                                            int choiceType, Style style) {
        // images may be null; otherwise it needs exactly one entry per element, and a single entry
        // may itself be null.
        if ((images != null) && (images.length != elements.length)) {
            throw new IllegalArgumentException();
        }
        
        ChoiceItem[] items = new ChoiceItem[elements.length];
        for (int i = 0; i < elements.length; i++) {
            Image image = null;
            if (images != null) image = images[i];
            items[i] = new ChoiceItem(elements[i], image, choiceType, style);
        }

        return items;
    }

    public int appendItem(ChoiceItem item) { return appendItem(item, null); }

    /**
     * The item is appended before itemConfig is applied. The result is size minus one, so
     * appending to a list of 3 returns 3.
     */
    public int appendItem(ChoiceItem item, Style itemConfig) {
        append(item);
        if (itemConfig != null) {
            item.applyStyle(itemConfig);
        }
        return items.size() - 1;
    }

    public int getSelectedIndex() {
        // A multiple list has no single selection, and an empty list has none at all, so both
        // report -1.
        if (multipleMode || items.size() == 0) return -1;
        // For implicit lists the focused row counts as the selection, whatever selectedIndex
        // holds.
        if (submitOnSelect) return focusIndex;
        return selectedIndex;
    }

    public void setItemSelected(int index, boolean selected) {
        if (multipleMode) {
            ChoiceItem choiceItem = (ChoiceItem)(items.get(index));
            choiceItem.setSelected(selected);
        } else {
            // In single-selection lists a request to deselect is ignored outright, and the list is
            // not invalidated.
            if (!selected) return;

            if (selectedIndex != -1) {
                ChoiceItem prevSelectedItem =
                    (ChoiceItem)(items.get(selectedIndex));
                prevSelectedItem.setSelected(false);
            }

            ChoiceItem choiceItem = (ChoiceItem)(items.get(index));
            choiceItem.setSelected(true);
            selectedIndex = index;
            // When layout is current, focus moves to the new selection at once; otherwise the
            // index is left in pendingFocus with deferFocus set.
            if (focused) {
                if (valid) {
                    setFocus(index, choiceItem);
                } else {
                    deferFocus = true;
                    pendingFocus = index;
                }
            }
        }
        // Only the first change while valid is true calls invalidate; later calls find valid
        // already false and skip it.
        if (valid) {
            valid = false;
            invalidate();
        }
    }

    public boolean handleKey(int keyCode, int gameAction) {
        // An empty list consumes no keys.
        if (items.size() == 0) return false;
        
        // ItemList sees the key first; selection only happens for keys it leaves unhandled.
        boolean handled = super.handleKey(keyCode, gameAction);

        if (!handled) {
            // FIRE on a focused row toggles it in multiple lists and selects it through
            // setItemSelected for the other kinds.
            if (gameAction == Canvas.FIRE &&
                focusIndex != -1) {
                if (multipleMode) {
                    ChoiceItem choiceItem = (ChoiceItem)focusedItem;
                    choiceItem.toggleSelected();
                } else {
                    setItemSelected(focusIndex, true);
                }
                // Only non-implicit lists on an EditorHook screen get a state-change notice.
                if (type != Choice.IMPLICIT &&
                    getScreen() instanceof EditorHook) {
                    notifyStateChanged();
                }
                // Implicit lists then send the select command to their screen. With no screen
                // nothing is sent, but the key still counts as handled.
                if (submitOnSelect) {
                    Panel screen = getScreen();
                    if (screen != null) {
                        Command selectCommand = this.selectCommand;
                        if (selectCommand == null) {
                            selectCommand = ChoiceScreen.SELECT_COMMAND;
                        }
                        screen.dispatchCommand(selectCommand);
                    }
                }
                return true;
            } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                int keyIndex = (keyCode - Canvas.KEY_NUM1);
                if (keyIndex < items.size()) {
                    setItemSelected(keyIndex, true);
                    if (type != Choice.IMPLICIT &&
                        getScreen() instanceof EditorHook) {
                        notifyStateChanged();
                    }
                    if (submitOnSelect) {
                        Panel screen = getScreen();
                        if (screen != null) {
                            Command selectCommand = this.selectCommand;
                            if (selectCommand == null) {
                                selectCommand = ChoiceScreen.SELECT_COMMAND;
                            }
                            screen.dispatchCommand(selectCommand);
                        }
                    }
                    return true;
                }
            }
        }
        
        return handled;
    }

    public void setSelectCommand(Command command) {
        this.selectCommand = command;
    }
}
