import javax.microedition.lcdui.Graphics;

/**
 * Painter drawn over a rectangle; Panel draws one over its visible area.
 */
public abstract class Decoration {
    public int opacity = 1;

    public abstract void draw(int x, int y, int width, int height, Graphics graphics);
}
