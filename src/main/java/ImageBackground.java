/*
 * Paints a solid colour over the given area and, if it loaded, draws an image at the graphics
 * origin. Both images load in the constructor, and a failed load leaves its value unset.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBackground extends BaseComponent {

	private int x;
	private int color;
	private int width;
	private int height;
	private Image image;
	private int align = 3;

	public ImageBackground(String filepath, String heightfilepath, int x,
			int color, int width, int align) {
		this.x = x;
		this.color = color;
		this.width = width;
		this.align = align;
		try {
			// Height comes from a separate image, and stays 0 if that load fails.
			height = ImageLoader.loadImage(heightfilepath, this, false).getHeight();
		} catch (IOException e) {
		}
		try {
			image = ImageLoader.loadImage(filepath, this, false);
		} catch (IOException e) {
		}
	}

	public void draw(int x, int y, int w, int h, Graphics g) {
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_w = g.getClipWidth();
		int clip_h = g.getClipHeight();
		g.setColor(color);
		g.fillRect(x, y, w, h);
	    if (image != null) {
	    	g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	    }
		// Puts back the clip saved on entry.
		g.setClip(clip_x, clip_y, clip_w, clip_h);
		
	}
	
}
