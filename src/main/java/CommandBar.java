import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar at the bottom of a Panel. Commands stand in the order they were added: the
 * first on the left soft key (key code -6), the second on the right one (-7).
 */
public class CommandBar extends Item {
    public int barHeight;
    public boolean menuOpen;
    public boolean blocking;
    public boolean showArrows;
    public boolean canScrollUp;
    public boolean canScrollDown;
    private final Panel panel;
    private final ItemSet barCommands = new ItemSet();
    private FormItem leftLabel;
    private FormItem rightLabel;

    public CommandBar(Panel panel, Style style) {
        super(null, 0, 0, style);
        this.panel = panel;
    }

    public void addCommand(Command command) {
        // A command already on the bar is not added twice, so it cannot take both soft keys.
        if (!barCommands.contains(command)) {
            barCommands.add(command);
            invalidate();
        }
    }

    public void removeCommand(Command command) {
        for (int i = 0; i < barCommands.size(); i++) {
            if (barCommands.get(i) == command) {
                // Removing the first command moves the second onto the left soft key.
                barCommands.remove(i);
                invalidate();
                return;
            }
        }
    }

    private FormItem label(int index, Style style) {
        if (index >= barCommands.size()) {
            return null;
        }
        FormItem label = new FormItem(null, ((Command) barCommands.get(index)).getLabel(), style);
        // Each label gets at most half the bar, so the two labels cannot overlap.
        label.measure(contentWidth / 2, contentWidth / 2);
        return label;
    }

    public void measureContent(int firstWidth, int width) {
        contentWidth = width;
        leftLabel = label(0, ImageLoader.leftCornerConfig);
        rightLabel = label(1, ImageLoader.rightCornerConfig);
        // The bar is never lower than the left corner style's minimum height, even with no
        // commands.
        contentHeight = ImageLoader.leftCornerConfig.minHeight;
        if (leftLabel != null) {
            contentHeight = Math.max(contentHeight, leftLabel.height);
        }
        if (rightLabel != null) {
            contentHeight = Math.max(contentHeight, rightLabel.height);
        }
    }

    public void layout(int firstWidth, int width) {
        super.layout(firstWidth, width);
        barHeight = height;
    }

    /**
     * Commands may have changed since the last paint, so the labels are laid out again first.
     */
    public void paint(int x, int y, int left, int right, Graphics g) {
        // Lays out again only after invalidate or when the width differs from the last layout.
        validate(right - left, right - left);
        super.paint(x, y, left, right, g);
    }

    public void drawContent(int x, int y, int left, int right, Graphics g) {
        if (leftLabel != null) {
            leftLabel.paint(left, y, left, left + leftLabel.width, g);
        }
        if (rightLabel != null) {
            // The right label sits flush with the right edge of the content.
            rightLabel.paint(right - rightLabel.width, y, right - rightLabel.width, right, g);
        }
    }

    /**
     * The soft keys fire the command standing on them; other keys pass on.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        int index = keyCode == -6 ? 0 : keyCode == -7 ? 1 : -1;
        if (index == -1) {
            return false;
        }
        // A soft key with no command on it is still consumed, so it does not pass on to other
        // handlers.
        if (index < barCommands.size()) {
            panel.dispatchCommand((Command) barCommands.get(index));
        }
        return true;
    }
}
