import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Generic panel class. A panel has a title text and a body text. If the
 * body text is too long to fit, the body will be scrollable. The
 * scrolling is controlled by the arrow keys, tiles can be used as
 * background.
 */
public class MeterScreen extends Panel {

	/**
	 * Background tile image.
	 */
	private Image tile;

	/**
	 * Line gap.
	 */
	private int gap;

	/**
	 * Horizontal text align.
	 */
	private int hAlign = Graphics.HCENTER;

	/**
	 * Vertical text align.
	 */
	private int vAlign = Graphics.VCENTER;

	/**
	 * Component anchor.
	 */
	private int anchor = -1;

	/**
	 * Body font.
	 */
	private BitmapFont font;

	/**
	 * Scroll position.
	 */
	private int scrollY;

	/**
	 * Cached layout constraints.
	 */
	private Style settings;

	// Private Instance Variables

	/**
	 * Displayed string.
	 */
	private String label;

	/**
	 * Top image.
	 */
	private Image topImage;

	/**
	 * Bottom image.
	 */
	private Image bottomImage;

	/**
	 * Middle image. The middle image is tiled vertically.
	 */
	private Image middleImage;

	/**
	 * The width of the left and right sides of the panel.
	 */
	private int sideWidth;

	/**
	 * The inner height.
	 */
	private int innerHeight;

	/**
	 * The inner width.
	 */
	private int innerWidth;

	/**
	 * The text width.
	 */
	private int textWidth;

	/**
	 * The text height.
	 */
	private int textHeight;

	/**
	 * True if text is scrollable.
	 */
	private boolean scrollable;

	/**
	 * True if the component has been laid out.
	 */
	private boolean laidOut;
	
	/**
	 * True if the text is blinking.
	 */
	private boolean blinking = true;

	/**
	 * True if the meter is used for lying detection.
	 */
	private boolean lieMode;

	/**
	 * True if the meter is used for determining if an animation has
	 * reached its end.
	 */
	private boolean animMode;

	/**
	 * The bar that goes beneath the lie meter.
	 */
	private Image barImage;

	/**
	 * The green square that represents the truth.
	 */
	private Image greenImage;

	/**
	 * The yellow square that represents the possibility of lying.
	 */
	private Image yellowImage;

	/**
	 * The red square that represents a lie.
	 */
	private Image redImage;

	/**
	 * Current tick variable.
	 */
	private int animTick = 0;
	
	/**
	 * Tick variable at which the animation stops.
	 */
	private int animLimit = 0;
	
	/**
	 * The number of ticks added to the animation counter on each tick.
	 */
	private int animStep = 2;

	/**
	 * Where the meter zones start.
	 */
	private int zoneStart = 34;

	/**
	 * The vertical offset of the colored squares below the bar.
	 */
	private int bobOffset = 5;

	/**
	 * Where the green zone ends.
	 */
	private int zoneTwo = 72;

	/**
	 * Where the yellow zone ends.
	 */
	private int zoneThree = 89;

	/**
	 * Where the red zones ends.
	 */
	private int zoneEnd = 123;

	/**
	 * True if the sound wave is drawn.
	 */
	private boolean audioOn;

	/**
	 * The height of the area where the wave is drawn.
	 */
	private int waveHeight = 0;
	
	/**
	 * The timer when the animation component initially started.
	 */
	private long startTime = 0L;

	/**
	 * The time in milliseconds after which the command is issued.
	 */
	private long timeout = 0L;

	/**
	 * The command listener to use.
	 */
	private CommandListener listener;

	/**
	 * The command to issue to the listener.
	 */
	private Command command;

	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Scrollbar top image.
	 */
	private Image thumbTop;

	/**
	 * Scrollbar tile image.
	 */
	private Image thumbTile;

	/**
	 * Scrollbar bottom image.
	 */
	private Image thumbBottom;

	/**
	 * Creates a new instance of <tt>MeterScreen</tt> without
	 * displaying the wave under the lie meter.
	 *
	 * @param title the panel's title text.
	 * @param label the panel's body text.
	 * @param blinking true if the text blinks.
	 * @param settings the cached layout properties.
	 */
	public MeterScreen(String title, String label, boolean blinking, boolean lie, Style settings) {
		super(title, settings, true);
		this.label = label;
		this.settings = settings;
		this.blinking = blinking;
		this.lieMode = lie;
		this.audioOn = false;
		initLie();
	}

	/**
	 * Creates a new instance of <tt>MeterScreen</tt>.
	 *
	 * @param title the panel's title text.
	 * @param label the panel's body text.
	 * @param blinking true if the text blinks.
	 * @param settings the cached layout properties.
	 * @param audio true if the wave is displayed with the lie meter.
	 */
	public MeterScreen(String title, String label, boolean blinking,
						boolean lie, boolean audio, Style settings) {
		super(title, settings, true);
		this.label = label;
		this.settings = settings;
		this.blinking = blinking;
		this.lieMode = lie;
		this.audioOn = audio;
		initLie();
	}

	/**
	 * Creates a new instance of <tt>MeterScreen</tt>.
	 *
	 * @param title the panel's title text.
	 * @param label the panel's body text.
	 * @param blinking true if the text blinks.
	 * @param settings the cached layout properties.
	 * @param audio true if the wave is displayed with the lie meter.
	 * @param timeout the amount of time before the command is issued.
	 * @param listener the command listener to use.
	 * @param command the command to issue the listener.
	 */
	public MeterScreen(String title, String label, boolean blinking,
						boolean lie, boolean audio, long timeout, 
						CommandListener listener, Command command, 
						Style settings) {
		super(title, settings, true);
		this.label = label;
		this.settings = settings;
		this.blinking = blinking;
		this.lieMode = lie;
		this.audioOn = audio;
		this.timeout = timeout;
		this.listener = listener;
		this.command = command;
		startTime = System.currentTimeMillis();
		initLie();
	}

	/**
	 * Creates a new instance of <tt>MeterScreen</tt> with explicit
	 * animation variables.
	 *
	 * @param title the panel's title text.
	 * @param label the panel's body text.
	 * @param blinking true if the text blinks.
	 * @param audio true if the wave is displayed with the lie meter.
	 * @param tick the beginning value for animation variable.
	 * @param limit the number for animation variable after which the
	 * animation is stopped.
	 * @param step the amount by which the animation variable is
	 * incremented.
	 * @param settings the cached layout properties.
	 */
	public MeterScreen(String title, String label, boolean blinking,
						boolean lie, boolean audio, int tick, int limit, 
						int step, Style settings) {
		super(title, settings, true);
		this.label = label;
		this.settings = settings;
		this.blinking = blinking;
		this.lieMode = lie;
		this.audioOn = audio;
		this.animTick = tick;
		this.animLimit = limit;
		this.animStep = step;
	}
	
	/**
	 * Called to initialize the animation variables. The point where the
	 * meter stops is chosen from the midlet's random outcome.
	 */
	private void initLie() {
		if (lieMode) {
			// Only one of four stop ranges is chosen; with 89 meter steps (123 - 34) the ranges
			// are 10..36 green, 65..88 red, 4..9 and 63..68. If pickRandom returns none of 0..3,
			// animLimit stays 0 and the meter barely moves.
			Random random = new Random(System.currentTimeMillis());
			System.out.println("lie = " + LieDetectorMidlet.pickRandom(false));
			if (LieDetectorMidlet.pickRandom(false) == 3) {								//stops in the green zone
				// 10 + |r % 27| gives 10..36, which stays below the green zone end at step 38 (72
				// - 34).
				animLimit = 10 + Math.abs((random.nextInt() % (zoneTwo - zoneStart - 11)));
			} else if (LieDetectorMidlet.pickRandom(false) == 0) {						//stops in the red zone
				// 55 + 10 + |r % 24| gives 65..88, inside the red part that starts at step 55 (89
				// - 34) and before the last step 89.
				animLimit = (zoneThree - zoneStart) + 10 + Math.abs((random.nextInt() % (zoneEnd - zoneThree - 10)));
			} else if (LieDetectorMidlet.pickRandom(false) == 2) {						//stops early in the green zone
				// Half the yellow width is (89 - 72) / 2 = 8, so 4 + |r % 6| gives 4..9, low in
				// the green zone.
				animLimit = 4 + Math.abs((random.nextInt() % (((zoneThree - zoneTwo) / 2) - 2)));
			} else if (LieDetectorMidlet.pickRandom(false) == 1) {						//stops in the red zone
				// 55 + 8 + |r % 6| gives 63..68, inside the red part.
				animLimit = (zoneThree - zoneStart) + (zoneThree - zoneTwo)/2 + Math.abs((random.nextInt() % (((zoneThree - zoneTwo) / 2) - 2)));
			}
		}
	}
	/**
	 * Applies layout parameters from a cached <tt>Style</tt> object.
	 */
	public void setAttributes(Style style) {
		// The parent reads its own constraints first; the body constraints below come from the
		// cached settings field.
		super.setAttributes(style);

		// body layout constraints
		String gapValue = settings.getString(87);
		if (gapValue != null) {
			gap = Integer.parseInt(gapValue);
		}

		// Both bits set means centered; bit 2 alone means right; anything else falls back to left.
		if ((settings.styleFlags & 3) == 3) {
			hAlign = Graphics.HCENTER;
		} else if ((settings.styleFlags & 2) == 2) {
			hAlign = Graphics.RIGHT;
		} else {
			hAlign = Graphics.LEFT;
		}

		// Same pattern on the vertical bits: 0x30 centers, 0x20 alone anchors to the bottom,
		// otherwise top.
		if ((settings.styleFlags & 0x30) == 0x30) {
			vAlign = Graphics.VCENTER;
		} else if ((settings.styleFlags & 0x20) == 0x20) {
			vAlign = Graphics.BOTTOM;
		} else {
			vAlign = Graphics.TOP;
		}

		String anchorValue = settings.getString(93);
		if (anchorValue != null && anchorValue.compareTo("bottom") == 0) {
			anchor = Graphics.BOTTOM;
		}

		// body font
		String bodyValue = settings.getString(88);
		if (bodyValue != null) {
			// The font gets the body text here, so a later change to label is not shown unless
			// settings are applied again.
			font = FontLoader.forPath("/" + bodyValue + ".bmf").layoutText(label);
		}

		// scrollbar images
		sideWidth = 0;
		String thumbValue = settings.getString(89);
		if (thumbValue != null) {
			try {
				topImage = ImageLoader.loadImage(thumbValue, this, false);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (topImage != null) {
				sideWidth = Math.max(sideWidth, topImage.getWidth());
			}
		}
		thumbValue = settings.getString(90);
		if (thumbValue != null) {
			try {
				bottomImage = ImageLoader.loadImage(thumbValue, this, false);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (bottomImage != null) {
				sideWidth = Math.max(sideWidth, bottomImage.getWidth());
			}
		}
		thumbValue = settings.getString(91);
		if (thumbValue != null) {
			try {
				middleImage = ImageLoader.loadImage(thumbValue, this, false);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (middleImage != null) {
				sideWidth = Math.max(sideWidth, middleImage.getWidth());
			}
		}
		thumbValue = settings.getString(92);
		if (thumbValue != null) {
			try {
				thumbTile = ImageLoader.loadImage(thumbValue, this, false);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (thumbTile != null) {
				sideWidth = Math.max(sideWidth, thumbTile.getWidth());
			}
		}

		// animation variables
		try {
			// These four images are required in lie mode; layout and paint read the bar's size
			// without a null check.
			barImage = LieDetectorMidlet.loadImage("/bara.png");
			greenImage = LieDetectorMidlet.loadImage("/verde.png");
			yellowImage = LieDetectorMidlet.loadImage("/galben.png");
			redImage = LieDetectorMidlet.loadImage("/rosu.png");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Lays out a text component.
	 */
	private void layout() {
		// layout inner rectangle
		innerWidth = width - (settings.paddingLeft + settings.paddingRight);
		// Header and margins are removed before the body is sized.
		innerHeight = viewHeight - (settings.paddingTop + settings.paddingBottom + contentY);
		// With both the meter and the wave, the space left after the bar is split into two equal
		// halves, one for the wave box and one for the text box.
		if (lieMode && audioOn) {
			innerHeight -= barImage.getHeight();
			innerHeight /= 2;
		}
		if (lieMode) {
			contentHeight -= barImage.getHeight();
		}

		// layout text rectangle
		textWidth = innerWidth - 2 * settings.gapX;
		textHeight = innerHeight - 2 * settings.gapY;

		// check if body text is scrollable
		if (font != null) {
			font.wrap(textWidth, textWidth, gap, hAlign);
			// Scrolling needs both overflowing text and a side bar image; the text is wrapped
			// again because the scrollbar takes sideWidth pixels from the text width.
			if (font.getHeight() > textHeight && sideWidth > 0) {
				scrollable = true;
				textWidth -= sideWidth;
				font.wrap(textWidth, textWidth, gap, hAlign);
			}
		}

		// Layout runs once per showing; showNotify clears this flag so the next paint redoes it.
		laidOut = true;
	}

	/**
	 * Paints the component.
	 *
	 * @param g the graphics context to use.
	 */
	public void paint(Graphics g) {
		super.paint(g);

		if (!laidOut) {
			layout();
		}

		int w = 1;
		int dw = 3;

		// When blinking, content is drawn only while the clock's remainder mod 1200 is above 400,
		// so it shows 800 ms and hides 400 ms of each 1.2 s cycle.
		if (blinking == false || System.currentTimeMillis() % 1200 > 400) {
			if (this.anchor == Graphics.BOTTOM) {

				// bottom anchored content
				if (scrollable) {
					g.translate(0, g.getClipHeight() - innerHeight + 6);
				} else {
					g.translate(0, (innerHeight - (font != null ? font.getHeight() : 0)) / 2 + 6);
				}
			}
			if (lieMode && audioOn) {
				// With the wave on, the wave box takes the first innerHeight pixels, so drawing
				// starts one half lower.
				g.translate(settings.paddingLeft, settings.paddingTop + contentY + innerHeight);
			} else {
				g.translate(settings.paddingLeft, settings.paddingTop + contentY);
			}
			int divisor;
			// Without a body font there is no text, so the text box has no height.
			int boxHeight = font != null ? font.getHeight() : 0;
			if (audioOn && lieMode) {
				boxHeight = innerHeight;
			}
			if (audioOn) {
				divisor = 2;
				waveHeight = (textHeight - boxHeight) / divisor - 7;
				if (label.equals("")) {
					divisor = 3;
					waveHeight = (textHeight - boxHeight) / divisor - 7;
					g.translate(0, innerHeight - waveHeight);
				} else {
					if (lieMode) {
						waveHeight = innerHeight;
					}
				}
				// w = 1 and dw = 3 draw the white outlines one and three pixels outside the blue
				// fill.
				drawBox(g, 0, (textHeight - boxHeight) / divisor - 7 - waveHeight, innerWidth, waveHeight, w, dw);
				g.setColor(20, 255, 20);
				for (int i = 0; i < innerWidth; ++i) {
					int amplitude = Math.abs(random.nextInt() % 255);
					// The amplitude is kept under half the wave height so each line stays inside
					// the box; a wave lower than 2 pixels stays flat.
					amplitude = amplitude % Math.max(waveHeight / 2, 1);
					// Each column draws a random line up and down from the box's middle, so the
					// wave changes on every repaint.
					g.drawLine(i, (textHeight - boxHeight) / divisor - waveHeight / 2 - 7, i, (textHeight - boxHeight) / divisor - waveHeight / 2 - 7 + amplitude);
					g.drawLine(i, (textHeight - boxHeight) / divisor - waveHeight / 2 - 7, i, (textHeight - boxHeight) / divisor - waveHeight / 2 - 7 - amplitude);
				}
			}

			if (lieMode) {
				g.drawImage(barImage, innerWidth / 2, (textHeight + boxHeight) / 2 + 7, Graphics.TOP | Graphics.HCENTER);
				// The meter has 89 steps; animTick is taken mod 89, so a counter past the end
				// wraps back to an empty bar.
				for (int i = 0;i < animTick % (zoneEnd - zoneStart); ++i) {
					// The colour depends on the current fill length, not on each square's
					// position: the whole filled run turns yellow once the fill passes step 38 and
					// red past step 55.
					if (animTick % (zoneEnd - zoneStart) < zoneTwo - zoneStart) {
						g.drawImage(greenImage, (innerWidth - barImage.getWidth()) / 2 + zoneStart + i, (textHeight + boxHeight) / 2 + 7 + bobOffset, Graphics.TOP | Graphics.HCENTER);
					} else if (animTick % (zoneEnd - zoneStart) < zoneThree - zoneStart) {
						g.drawImage(yellowImage, (innerWidth - barImage.getWidth()) / 2 + zoneStart + i, (textHeight + boxHeight) / 2 + 7 + bobOffset, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawImage(redImage, (innerWidth - barImage.getWidth()) / 2 + zoneStart + i, (textHeight + boxHeight) / 2 + 7 + bobOffset, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}

			if (!label.equals("")) {
				// The clip allows 5 extra pixels on each side so the outer outline drawn by
				// drawBox at 3 pixels is not cut off.
				g.clipRect(-5, -5, innerWidth + 10, innerHeight + 10);

				if (scrollable) {
					drawBox(g, 0, 0, innerWidth, innerHeight, w, dw);
				} else {
					drawBox(g, 0, (innerHeight - boxHeight) / 2, textWidth, boxHeight, w, dw);
				}

				// draws the tile at every tile dimension increment
				if (tile != null) {
					for (int y = 0; y < innerHeight; y += tile.getHeight()) {
						for (int x = 0; x < innerWidth; x += tile.getWidth()) {
							g.drawImage(tile, x, y, Graphics.LEFT | Graphics.TOP);
						}
					}
				}

				if (scrollable) {
					paintSides(g);
				}

				if (font != null) {
					// draw content
					g.clipRect(settings.gapX, settings.gapY, textWidth, textHeight);
					// Moving up by scrollY shows the part of the wrapped text that starts scrollY
					// pixels down; the clip above hides the rest.
					g.translate(settings.gapX, -scrollY + settings.gapY);
					// optionally translate to hor. align position
					if (hAlign == Graphics.HCENTER) {
						g.translate(textWidth / 2, 0);
					} else if (hAlign == Graphics.RIGHT) {
						g.translate(textWidth, 0);
					}

					// vertical alignment
					if (!scrollable) {
						if (vAlign == Graphics.VCENTER) {
							g.translate(0, (textHeight - font.getHeight()) / 2);
						} else if (vAlign == Graphics.BOTTOM) {
							g.translate(0, textHeight - font.getHeight());
						}
					}
					font.draw(0, 0, g);
				}
			}
		}
	}

	/**
	 * Paints the scrollbar.
	 *
	 * @param g the graphics context to use.
	 */
	private void paintSides(Graphics g) {
		// save context
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();

		// heights of the top and bottom images
		int topOffset = 0;
		int bottomOffset = 0;
		int thumbHeight;
		int thumbOffset;
		int h = innerHeight;

		g.translate(innerWidth - sideWidth, 0);
		g.clipRect(0, 0, sideWidth, innerHeight);
		if (topImage != null) {
			g.drawImage(topImage, sideWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
			topOffset = topImage.getHeight();
		}
		if (bottomImage != null) {
			g.drawImage(bottomImage, sideWidth / 2, innerHeight,
						Graphics.BOTTOM | Graphics.HCENTER);
			bottomOffset = bottomImage.getHeight();
		}
		// The middle tiles are clipped between the end caps so the last tile cannot paint over the
		// bottom image.
		g.clipRect(0, topOffset, sideWidth, innerHeight - bottomOffset);
		if (middleImage != null) {
			for (int y = topOffset; y < innerHeight - bottomOffset;
				 y += middleImage.getHeight()) {
				g.drawImage(middleImage, sideWidth / 2, y,
							Graphics.TOP | Graphics.HCENTER);
			}
		}
		g.setClip(0, 0, sideWidth, innerHeight);

		// paint thumb
		thumbHeight = (h - topOffset - bottomOffset) * textHeight / font.getHeight() + 2;
		// The thumb position uses the same scale, e.g. scrollY 40 on that track gives topOffset +
		// 20.
		thumbOffset = topOffset + (h - topOffset - bottomOffset) * scrollY / font.getHeight();
		topOffset = 0;
		bottomOffset = 0;

		if (thumbTop != null) {
			g.drawImage(thumbTop, sideWidth / 2, thumbOffset, Graphics.TOP | Graphics.HCENTER);
			topOffset = thumbTop.getHeight();
		}

		if (thumbBottom != null) {
			g.drawImage(thumbBottom, sideWidth / 2, thumbOffset + thumbHeight, Graphics.BOTTOM | Graphics.HCENTER);
			bottomOffset = thumbBottom.getHeight();
		}

		if (thumbTile != null) {
			g.clipRect(0, thumbOffset + topOffset, sideWidth, (thumbHeight - topOffset - bottomOffset + 1));

			for (int y = thumbOffset + topOffset; y <= thumbOffset + topOffset + thumbHeight - topOffset - bottomOffset; y += thumbTile.getHeight()) {
				g.drawImage(thumbTile, sideWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// restore context
		g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Called when key is pressed.
	 *
	 * @param keyCode the key code of the key that was pressed.
	 */
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);

		int gameAction;
		try {
			// Any failure to map the key ends handling without scrolling.
			gameAction = this.getGameAction(keyCode);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (font != null && scrollable) {
			if (gameAction == UP) {
				scrollY = Math.max(scrollY - (font.getStep() + gap), 0);
				repaint();
			} else if (gameAction == DOWN) {
				// Scrolling stops at the text height minus the visible height plus twice the
				// padding, e.g. 300 px text, 200 px visible and padding 4 give a limit of 108;
				// short text gives about 4 * padding.
				scrollY = Math.min(scrollY + (font.getStep() + gap), Math.max(font.getHeight(), viewHeight - settings.paddingTop - settings.paddingBottom - contentY + 2 * settings.gapY) - (viewHeight - settings.paddingTop - settings.paddingBottom - contentY) + 2 * settings.gapY);
				repaint();
			}
		}
	}

	/**
	 * Called before component is shown.
	 */
	public void showNotify() {
		super.showNotify();

		// Forces a fresh layout on the next paint, since size and header may change while hidden.
		laidOut = false;
	}

	/**
	 * Called when pointer is pressed.
	 */
	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);

		// upper half scrolls up, lower half scrolls down
		if (y < contentY + contentHeight / 2) {
			keyPressed(getKeyCode(UP));
		} else {
			keyPressed(getKeyCode(DOWN));
		}
	}

	/**
	 * Paints a round rectangle with concentric highlights.
	 *
	 * @param g the graphics context to use.
	 * @param x the x coordinate of the round rectangle.
	 * @param y the y coordinate of the round rectangle.
	 * @param width the width of the round rectangle.
	 * @param height the height of the round rectangle.
	 * @param w the offset of the inner highlight.
	 * @param dw the offset of the outer highlight.
	 */
	private void drawBox(Graphics g, int x, int y, int width, int height, int w, int dw) {
		g.setColor(0x1185ea);
		g.fillRoundRect(x, y, width, height, 7, 7);
		// white concentric borders
		g.setColor(0xffffff);
		g.drawRoundRect(x - w, y - w, width + 2*w, height + 2*w, 7, 7);
		g.drawRoundRect(x - dw, y - dw, width + 2*dw, height + 2*dw, 7, 7);

	}

	/**
	 * Called on regular intervals to update animation state.
	 *
	 * @return true while the component is still animating.
	 */
	public boolean update() {
		//increase the counter of the number of tics since the animation started
		if (animTick <= animLimit) {
			animTick += animStep;
		}

		// decides when to close the popup alert
		if (timeout > 0L && timeout < (System.currentTimeMillis() - startTime)) {
			listener.commandAction(command, this);
			timeout = 0L;
		}

		// The panel keeps asking for repaints while it is blinking, waiting on a timeout, showing
		// the meter or the wave, or the parent is still animating.
		return blinking || timeout > 0L || lieMode || super.update() || audioOn;
	}

	/**
	 * Retrieves the tick count after which the animation stops.
	 *
	 * @return the tick count after which the animation stops.
	 */
	public int getAnimLimit() {
		return animLimit;
	}
}
