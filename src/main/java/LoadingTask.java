/*
 * Timed progress bar item. start() records the start time, and each update() while running sets
 * the filled width in proportion to elapsed time over duration. When the time is up, the bar stops
 * running and calls the listener once for that start. Colours, duration and bar height come from
 * style strings in applyStyle, and drawContent paints a border with the filled part inside it.
 */
import javax.microedition.lcdui.Graphics;

public class LoadingTask extends Item {
    public Listener listener;
    private int duration;
    private long startTime;
    private boolean running;
    private int barHeight;
    private int borderColor;
    private int fillColor;
    private int filledWidth;

    // True once the bar has been started and has finished filling.
    public boolean isDone() {
        return !this.running && this.startTime != 0L;
    }

    public LoadingTask(String label, Style style) {
        super(label, 0, 3, style);
    }

    public LoadingTask(String label) {
        this(label, null);
    }

    public void applyStyle(Style style) {
        super.applyStyle(style);

        // Each value is parsed on its own. A missing or non-numeric string makes parseInt throw
        // NumberFormatException, which leaves that field at its previous value.
        try {
            this.borderColor = Integer.parseInt(style.getString(96));
        } catch (NumberFormatException e) {
        }

        try {
            this.fillColor = Integer.parseInt(style.getString(97));
        } catch (NumberFormatException e) {
        }

        try {
            this.duration = Integer.parseInt(style.getString(98));
        } catch (NumberFormatException e) {
        }

        try {
            this.barHeight = Integer.parseInt(style.getString(20));
        } catch (NumberFormatException e) {
        }

    }

    public void layout(int firstLineWidth, int lineWidth) {
        // The bar always spans the whole line width and is barHeight tall, whatever firstLineWidth
        // is.
        this.width = lineWidth;
        this.height = this.barHeight;
        // Only a bar that start() set going and that has not yet filled goes on filling.
        if(this.duration > 0 && this.startTime != 0L && !this.isDone()) {
            this.running = true;
        }

    }

    public void drawContent(int x, int y, int left, int right, Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        // Moves the origin to the item's left edge and row and clips to the bar. Both translation
        // and clip are restored afterwards, so later drawing is not shifted.
        graphics.translate(left, y);
        graphics.clipRect(0, 0, this.width, this.height);
        graphics.setColor(this.borderColor);
        graphics.drawRect(0, 0, this.width - 1, this.height - 1);
        graphics.setColor(this.fillColor);
        // The fill sits one pixel inside the border and is capped at width - 2. A filledWidth past
        // the bar, when elapsed exceeds duration, never covers the right border.
        graphics.fillRect(1, 1, Math.min(this.filledWidth, this.width - 2), this.height - 2);
        graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public boolean update() {
        boolean changed = super.update();
        if(this.running) {
            int elapsed = (int)(System.currentTimeMillis() - this.startTime);
            if(this.duration != 0) {
                // Linear fill: with width 100, duration 2000 and 500 ms elapsed, filledWidth is
                // 100 * 500 / 2000 = 25. A zero duration fills the bar at once.
                this.filledWidth = this.width * elapsed / this.duration;
            } else {
                this.filledWidth = this.width;
            }

            // Stops once elapsed reaches duration. Reporting changed on every running tick keeps
            // the screen repainting while the bar moves.
            this.running = elapsed < this.duration;
            if(!this.running) {
                this.listener.onItemChanged(this);
            }

            changed = true;
        }

        return changed;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        super.start();
        // Setting running makes isDone false again, so a finished bar can be run anew from a fresh
        // start time.
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }
}
