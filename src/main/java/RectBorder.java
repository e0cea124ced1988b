/*
 * Draws a one-colour rectangle outline, thickened inward by one nested rectangle per extra unit of
 * thickness.
 */
import javax.microedition.lcdui.Graphics;

public class RectBorder extends BaseComponent
{
    private final int color;
    
    public RectBorder(final int color, final int width) {
        this.color = color;
        this.thickness = width;
    }
    
    @Override
    public void draw(final int x, final int y, final int w, final int h, final Graphics g) {
        g.setColor(this.color);
        g.drawRect(x, y, w, h);
        if (this.thickness > 1) {
            // With thickness 3 on a 20x10 box, the extra rectangles go at inset 2 (16x6) and then
            // inset 1 (18x8).
            for (int i = this.thickness - 1; i > 0; --i) {
                g.drawRect(x + i, y + i, w - 2 * i, h - 2 * i);
            }
        }
    }
}
