/*
 * Form item that draws an image either beside its text (LEFT or RIGHT) or stacked with it (any
 * other align). layout measures the image, adds rowGap or columnGap, lets the superclass lay out
 * the text in the room left, then grows the item's width and height to hold both. drawContent
 * reuses imageWidth, imageHeight and verticalShift from that pass to place the image and move the
 * text. setImage and setAlign mark the item invalid.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends FormItem {
    /**
     * Holds a Graphics anchor constant: LEFT and RIGHT put the image beside the text, TOP and
     * BOTTOM above or below it, and any other value centres it on the item.
     */
    private int align = Graphics.LEFT;
    public Image image;
    private int imageWidth;
    private int imageHeight;
    private int verticalShift;

    public ImageItem(String label, Image image, Style style) {
        // With a null image the item starts without one, and layout falls back to plain text
        // layout.
        super(null, label, 1, style);
        if(image != null) {
            this.setImage(image);
        }

    }

    public void layout(int firstLineWidth, int lineWidth) {
        if(this.image == null) {
            super.layout(firstLineWidth, lineWidth);
            return;
        }

        this.imageWidth = this.image.getWidth();
        this.imageHeight = this.image.getHeight();
        // Stacked case: the image height plus rowGap is added to the text height, and the width
        // becomes the wider of text and image.
        if(this.align != Graphics.LEFT && this.align != Graphics.RIGHT) {
            this.imageHeight += this.rowGap;
            super.layout(firstLineWidth, lineWidth);
            this.height += this.imageHeight;
            if(this.imageWidth > this.width) {
                this.width = this.imageWidth;
            }
        } else {
            // Side case: the image plus columnGap is taken off both line widths before the text is
            // laid out. A 20 px image with gap 2 and firstLineWidth 100 leaves textWidth 78.
            this.imageWidth += this.columnGap;
            int textWidth = firstLineWidth - this.imageWidth;
            super.layout(textWidth, lineWidth - this.imageWidth);
            if(this.imageHeight > this.height) {
                // Bits 16 and 32 of layoutFlags place the text beside a taller image: 32 alone
                // puts it at the bottom, 16 alone at the top, and both or neither centre it. With
                // image height 30 and text height 12, the centred shift is (30 - 12) / 2 = 9.
                int verticalAlign = this.layoutFlags & 48;
                if(verticalAlign == 48 || verticalAlign == 0) {
                    this.verticalShift = (this.imageHeight - this.height) / 2;
                } else if(verticalAlign == 32) {
                    this.verticalShift = this.imageHeight - this.height;
                } else {
                    this.verticalShift = 0;
                }

                this.height = this.imageHeight;
            } else {
                this.verticalShift = 0;
            }

            if(this.fillWidth && this.align == Graphics.RIGHT) {
                // A right image with fillWidth makes the text take all its width, pushing the
                // image to the right edge.
                this.width = textWidth;
            }

            // Adds the image column back so the width covers text and image together.
            this.width += this.imageWidth;
        }
    }

    public void drawContent(int x, int y, int left, int right, Graphics graphics) {
        if(this.image != null) {
            // Left: the image sits at the item's left. x and left move past the image column and y
            // moves down by verticalShift, so the text starts beside the image.
            if(this.align == Graphics.LEFT) {
                graphics.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
                x += this.imageWidth;
                left += this.imageWidth;
                y += this.verticalShift;
            } else if(this.align == Graphics.RIGHT) {
                // Right: the image's right edge is anchored at x + width, and right shrinks so the
                // text stays clear of it.
                graphics.drawImage(this.image, x + this.width, y, Graphics.RIGHT | Graphics.TOP);
                right -= this.imageWidth;
                y += this.verticalShift;
            } else if(this.align == Graphics.TOP) {
                // Top: the image is centred across left..right, and the text moves down by
                // imageHeight, which already includes rowGap.
                int centerX = left + (right - left) / 2;
                graphics.drawImage(this.image, centerX, y, Graphics.TOP | Graphics.HCENTER);
                y += this.imageHeight;
            } else if(this.align == Graphics.BOTTOM) {
                int centerX = left + (right - left) / 2;
                // Bottom: the image hangs from the item's bottom edge. The text stays at y,
                // because layout added the image height to the item's height.
                int bottom = y + this.height;
                graphics.drawImage(this.image, centerX, bottom, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                // Any other align: the image is centred on the middle of the item, and the text is
                // drawn from y unchanged.
                int centerX = left + (right - left) / 2;
                int centerY = y + this.height / 2;
                graphics.drawImage(this.image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        super.drawContent(x, y, left, right, graphics);
    }

    public void applyStyle(Style style) {
        super.applyStyle(style);
    }

    public void setImage(Image image) {
        this.valid = false;
        this.image = image;
    }

    public void setAlign(int align) {
        this.align = align;
        this.valid = false;
    }
}
