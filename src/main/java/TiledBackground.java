import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Three-piece background: a left cap, a repeated middle and a right cap, all aligned to the bottom
 * edge.
 */
public class TiledBackground extends BaseComponent {
    private Image leftImage;
    private Image rightImage;
    private Image middleImage;

    /**
     * A failed load leaves that piece null, and draw then skips it.
     */
    public TiledBackground(String left, String right, String middle) {
        try {
            leftImage = ImageLoader.loadImage(left, this, false);
        } catch (IOException e) { }
        try {
            rightImage = ImageLoader.loadImage(right, this, false);
        } catch (IOException e) { }
        try {
            middleImage = ImageLoader.loadImage(middle, this, false);
        } catch (IOException e) { }
    }

    /**
     * Example: width 100, caps 10 wide, middle 20 wide gives middle tiles at 10, 30, 50, 70 and
     * 90. The right cap is drawn last, over the end of the last tile.
     */
    public void draw(int x, int y, int width, int height, Graphics g) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        int prevTranslateX = g.getTranslateX();
        int prevTranslateY = g.getTranslateY();

        g.translate(x, y);
        // The last middle tile can reach past the right cap, so drawing stays inside the bounds.
        g.clipRect(0, 0, width, height);

        int leftWidth = 0;
        int rightWidth = 0;

        if (leftImage != null) {
            leftWidth = leftImage.getWidth();
            g.drawImage(leftImage, 0, height, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightImage != null) {
            rightWidth = rightImage.getWidth();
        }
        if (middleImage != null) {
            int midWidth = middleImage.getWidth();
            for (int i = leftWidth; i < width - rightWidth + 1; i += midWidth) {
                g.drawImage(middleImage, i, height, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        if (rightImage != null) {
            g.drawImage(rightImage, width, height, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // Translates by the difference, so the original origin is restored whatever translate
        // added.
        g.translate(prevTranslateX - g.getTranslateX(),
                    prevTranslateY - g.getTranslateY());
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }
}
