import javax.microedition.lcdui.Graphics;

/**
 * Painter drawn over a rectangle: a style's background or border; Panel draws one over its visible
 * area.
 */
public abstract class BaseComponent {
    public int opacity = 1;
    public int thickness;

    public abstract void draw(int x, int y, int width, int height, Graphics graphics);

    /**
     * Advances an animated painter; true asks for a repaint.
     */
    public boolean animate() {
        // Painters that never change leave this as is, so they never ask for a repaint.
        return false;
    }
}
