/*
 * Splash screen on top of Panel that fills a colour, draws an icon and a blinking line of bitmap
 * text. When animated, it also draws a bar filled in three zones with greenBar, yellowBar and
 * redBar. Each repaint-thread update() advances progress by a fixed step, and near the end it
 * sends the single stored command to the listener. A key press or tap sends that command sooner
 * when text is non-empty. Icon, font and background colour come from style strings in
 * setAttributes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StartScreen extends Panel {
    private int background;
    private int zoneStart;
    private int zoneTwo;
    private int zoneThree;
    private String text;
    private boolean animated;
    private Image icon;
    private FontLoader fontSet;
    private Image barImage;
    private int startY;
    private Image greenBar;
    private Image yellowBar;
    private Image redBar;
    private int zoneEnd;
    private int totalRange;
    private int increment;
    private int progress;
    private BitmapFont textBlock;
    private CommandListener commandListener;
    private Command command;
    private int iconAnchor;

    public StartScreen(boolean animated, int iconAnchor, Style style) {
        super(null, style, true);
        // -1 means no background fill; setAttributes can replace it with a parsed colour.
        this.background = -1;
        // Bar geometry in pixels from barImage's left edge: the fill runs from zoneStart to
        // zoneEnd and changes image at zoneTwo and zoneThree. startY is the fill's offset below
        // barImage's top.
        this.zoneStart = 34;
        this.startY = 5;
        this.zoneTwo = 72;
        this.zoneThree = 89;
        this.zoneEnd = 123;
        this.animated = false;
        this.progress = 0;
        this.totalRange = 0;
        this.animated = animated;
        this.text = "";
        this.iconAnchor = iconAnchor;
        if(this.animated) {
            this.loadImages();
        }

    }

    private void loadImages() {
        this.totalRange = this.zoneEnd - this.zoneStart;
        // The step is the range times 200 / 3000, one 200 ms tick's share of 3000 ms. With range
        // 123 - 34 = 89, the step is 89 * 200 / 3000 = 5.
        this.increment = this.totalRange * 200 / 3000;

        try {
            // If a load fails, the trace is printed and the bar images after it stay null.
            this.barImage = LieDetectorMidlet.loadImage("/bara.png");
            this.greenBar = LieDetectorMidlet.loadImage("/verde.png");
            this.yellowBar = LieDetectorMidlet.loadImage("/galben.png");
            this.redBar = LieDetectorMidlet.loadImage("/rosu.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setCommandListener(CommandListener listener) {
        // Overrides Panel's method, so this listener receives commandAction directly instead of
        // going through CommandDispatcher.
        this.commandListener = listener;
    }

    public void addCommand(Command command) {
        // Only the last command added is kept. It is the one sent by a key press or by the end of
        // the animation.
        super.addCommand(command);
        this.command = command;
    }

    public void setAttributes(Style style) {
        super.setAttributes(style);

        try {
            // Style keys 94, 38 and 95 give the icon image, the font path and the background
            // colour. An IOException while loading skips the steps after it.
            String value = this.attributes.getString(94);
            if(value != null) {
                this.icon = ImageLoader.loadImage("/" + value, this, false);
            }

            String fontPath = this.attributes.getString(38);
            if(fontPath != null) {
                this.fontSet = FontLoader.forPath(fontPath);
            }

            value = this.attributes.getString(95);
            if(value != null) {
                this.background = Integer.parseInt(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void paint(Graphics graphics) {
        try {
            super.paint(graphics);
            // The colour fill covers the whole canvas and runs past every edge, over Panel's own
            // painting.
            if(this.background != -1) {
                graphics.setColor(this.background);
                graphics.fillRect(-10, -10, 1000, 1000);
            }

            if(this.icon != null) {
                // iconAnchor is used directly as a Graphics anchor. Any other iconAnchor draws no
                // icon.
                if(this.iconAnchor == (Graphics.HCENTER | Graphics.VCENTER)) {
                    graphics.drawImage(this.icon, graphics.getClipWidth() / 2, graphics.getClipHeight() / 2, this.iconAnchor);
                } else if(this.iconAnchor == (Graphics.BOTTOM | Graphics.LEFT)) {
                    graphics.drawImage(this.icon, 0, graphics.getClipHeight(), this.iconAnchor);
                } else if(this.iconAnchor == (Graphics.TOP | Graphics.LEFT)) {
                    graphics.drawImage(this.icon, 0, 0, this.iconAnchor);
                }
            }

            // Text is laid out once, on the first paint with a font, wrapped to the clip width and
            // centred. textBlock then caches it, so a later change to text is not picked up.
            if(this.fontSet != null && this.textBlock == null) {
                this.textBlock = this.fontSet.layoutText(this.text);
                if(this.textBlock != null) {
                    this.textBlock.wrap(graphics.getClipWidth(), graphics.getClipWidth(), 0, Graphics.HCENTER);
                }
            }

            // Blinks the text: drawn only during the second half of each 1.2 s period.
            if(this.textBlock != null && (System.currentTimeMillis() % 1200L > 600L)) {
                // Drawn centred horizontally at y equal to the clip height minus one and a half
                // text heights, plus the style's paddingRight.
                this.textBlock.draw(graphics.getClipWidth() / 2, this.attributes.paddingRight + graphics.getClipHeight() - 3 * this.textBlock.getHeight() / 2, graphics);
            }

            if(this.animated) {
                // barImage sits centred on the bottom edge. Each fill column is one image drawn at
                // zoneStart + i from barImage's left edge and startY below its top.
                graphics.drawImage(this.barImage, graphics.getClipWidth() / 2, graphics.getClipHeight(), Graphics.BOTTOM | Graphics.HCENTER);

                // One column is drawn per unit of progress, taken modulo the 89-pixel range. Every
                // column uses the image for the current end: greenBar below 38, yellowBar below
                // 55, redBar after that. At progress 45, all 45 columns use yellowBar.
                for(int i = 0; i < this.progress % (this.zoneEnd - this.zoneStart); ++i) {
                    if(this.progress % (this.zoneEnd - this.zoneStart) < this.zoneTwo - this.zoneStart) {
                        graphics.drawImage(this.greenBar, (graphics.getClipWidth() - this.barImage.getWidth()) / 2 + this.zoneStart + i, graphics.getClipHeight() - this.barImage.getHeight() + this.startY, Graphics.TOP | Graphics.HCENTER);
                    } else if(this.progress % (this.zoneEnd - this.zoneStart) < this.zoneThree - this.zoneStart) {
                        graphics.drawImage(this.yellowBar, (graphics.getClipWidth() - this.barImage.getWidth()) / 2 + this.zoneStart + i, graphics.getClipHeight() - this.barImage.getHeight() + this.startY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawImage(this.redBar, (graphics.getClipWidth() - this.barImage.getWidth()) / 2 + this.zoneStart + i, graphics.getClipHeight() - this.barImage.getHeight() + this.startY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public void keyPressed(int keyCode) {
        // Any key sends the stored command, but only when text is non-empty and both a listener
        // and a command are set. Keys never reach Panel's soft keys or menu here.
        if(this.text != null && !this.text.equals("") && this.commandListener != null && this.command != null) {
            this.commandListener.commandAction(this.command, this);
        }

    }

    public boolean update() {
        if(!this.animated) {
            // Without animation every tick reports a change, so the thread keeps repainting and
            // the text keeps blinking.
            return true;
        } else if(this.progress >= this.totalRange - this.increment) {
            if(this.commandListener != null) {
                this.commandListener.commandAction(this.command, this);
            }

            return false;
        } else {
            this.progress += this.increment;
            return true;
        }
    }

    public void pointerPressed(int x, int y) {
        // A tap is treated as a key press, after Canvas's own pointer handling.
        super.pointerPressed(x, y);
        this.keyPressed(0);
    }
}
