/*
 * Paints a vertical gradient that mirrors from top to bottom. Each colour channel moves in a
 * straight line from startColor at the top and bottom edges to endColor at the middle row, one
 * horizontal line per row. The caller's clip is saved, narrowed to the box while drawing, and put
 * back afterwards.
 */
import javax.microedition.lcdui.Graphics;

public class GradientFill extends BaseComponent {
    private int startColor;
    private int endColor;

    public GradientFill(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * Integer linear step from from to to, where step runs 0..steps: step 0 gives from and step ==
     * steps gives to. For from 0, to 255, step 2, steps 4 it gives 0 + 255 * 2 / 4 = 127. The two
     * branches keep the product nonnegative, so truncation always rounds toward from.
     */
    private int interpolate(int from, int to, int step, int steps) {
        if(from == to) {
            return from;
        } else {
            return from < to?from + (to - from) * step / steps:from - (from - to) * step / steps;
        }
    }

    public void draw(int x, int y, int width, int height, Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Grows the box by one pixel each way so the clip takes in column x + width and row y +
        // height, where the outermost lines are drawn.
        ++width;
        ++height;
        graphics.clipRect(x, y, width, height);
        // Splits each packed 0xRRGGBB colour into its 8-bit red, green and blue channels.
        int startRed = this.startColor >>> 16 & 0xff;
        int startGreen = this.startColor >>> 8 & 0xff;
        int startBlue = this.startColor & 0xff;
        int endRed = this.endColor >>> 16 & 0xff;
        int endGreen = this.endColor >>> 8 & 0xff;
        int endBlue = this.endColor & 0xff;

        // Blends from the start colour at the edges to the end colour in the middle.
        for(int row = 0; row < height / 2 + 1; ++row) {
            // row runs 0..height/2 inclusive, so the last pass uses step == steps and paints
            // endColor. Each pass draws a mirrored pair of rows: for height 11 (after the
            // increment) rows 0..5 and 11..6 are painted.
            int red = this.interpolate(startRed, endRed, row, height / 2);
            int green = this.interpolate(startGreen, endGreen, row, height / 2);
            int blue = this.interpolate(startBlue, endBlue, row, height / 2);
            graphics.setColor(red, green, blue);
            graphics.drawLine(x, y + row, x + width, y + row);
            graphics.drawLine(x, y + height - row, x + width, y + height - row);
        }

        // Leaves the graphics colour set to endColor for whatever draws next.
        graphics.setColor(this.endColor);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
