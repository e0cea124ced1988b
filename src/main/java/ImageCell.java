import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps track of an image which is the contents of a table cell.
 */
public class ImageCell extends BaseComponent {

    /**
     * The image to draw.
     */
	private Image image;

    /**
     * The rgb color of the background.
     */
	private final int color;

    /**
     * True if the image has been loaded.
     */
	private boolean loaded;

    /**
     * The image path to use when lazy loading an image.
     */
	private String imagePath;

    /**
     * The anchor point.
     */
	private final int anchor;

    /**
     * True if the image is centered within the table cell.
     */
	private final boolean centered;

    /**
     * Creates a new instance of <tt>ImageCell</tt>.
     *
     * @param imagePath the image path to use when lazy loading an image.
     * @param color the rgb color of the background.
     * @param anchor the anchor point.
     */
	public ImageCell(int color, String imagePath, int anchor) {
		this.color = color;
		this.imagePath = imagePath;
		this.anchor = anchor;
		// Only the exact HCENTER | VCENTER value takes the centered path; other combinations are
		// resolved bit by bit below.
		this.centered = anchor == (Graphics.HCENTER | Graphics.VCENTER);
	}

    /**
     * Draws the image within a table cell.
     *
	 * @param x the x position of the cell.
	 * @param y the y position of the cell.
	 * @param width the width of the cell.
	 * @param height the height of the cell.
     * @param g the graphics context to use.
     */
	public void draw(int x, int y, int width, int height, Graphics g) {
		if (!loaded) {
			// The image is loaded on first draw only; a failed load leaves it null and is never
			// retried.
			try {
				image = ImageLoader.loadImage(imagePath, this, false);
			} catch (IOException ioe) {
				// no image
			}
			// The path is dropped after one attempt, whether or not it succeeded.
			imagePath = null;
			loaded = true;
		}

        // draws the background color for the table cell
		if (color != -1) {
			g.setColor(color);

            // fills one pixel beyond the cell size
			g.fillRect(x, y, width + 1, height + 1);
		}

		if (image != null) {
			if (centered) {
				int cx = x + width / 2;
				int cy = y + height / 2;
				g.drawImage(image, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				// The anchor point is moved to the matching edge or center of the cell so that
				// drawImage with the same anchor aligns the image inside it.
				if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					x += width / 2;
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					x += width;
				}
				if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
					y += height / 2;
				} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
					y += height;
				}
				g.drawImage(image, x, y, anchor);
			}
		}
	}
}
