/*
 * Holds app-wide shared state: a static image cache, prebuilt backgrounds, a font, Style objects,
 * a lookup of four styles by string key, the current screen, the display, the repaint thread and
 * the OK and Cancel commands. The Style fields are built during class initialization in
 * declaration order. Several of them take an earlier Style as a value, so each must stay below the
 * styles it refers to. loadImage puts an optional cache in front of LieDetectorMidlet.loadImage,
 * creating the cache on first use.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Null until the first loadImage call with cacheResult true, and lookups are skipped while it
     * is null. That lets loadImage run during this class's own static initialization, where the
     * TiledBackground constructors call it with caching off.
     */
    public static Hashtable imageCache;

    /**
     * These three backgrounds differ only in their first image path; the menu bar image and the
     * remaining arguments are the same.
     */
    public static final BaseComponent questionMarkBackground =
        new ImageBackground("/questionmark.png", "/bgMenuBar.png",
                            0xa60000, 0x77808b, 0xe2cdcd, 1);

    public static final BaseComponent microphoneBackground =
        new ImageBackground("/_bgMicrophon.png", "/bgMenuBar.png",
                            0xa60000, 0x77808b, 0xe2cdcd, 1);

    public static final BaseComponent startScreenBackground =
        new ImageBackground("/_bgStartScreen.png", "/bgMenuBar.png",
                            0xa60000, 0x77808b, 0xe2cdcd, 1);

    /**
     * Medium plain system font, used by the styles that name it; the other styles call
     * Font.getDefaultFont() instead.
     */
    public static final Font defaultFont = Font.getFont(
        Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Named nulls, so the style constructors below read as having no background or no border.
     */
    public static final BaseComponent noBackground = null;

    public static final BaseComponent noBorder = null;

    /**
     * In Style's parameter order this means zero padding on every side, 1 for maxWidth, minWidth,
     * minHeight, gapX, gapY and alignment, styleFlags 0, textColor 0 and no keys.
     */
    public static final Style emptyConfig =
        new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1,
                  0, 0,
                  defaultFont, noBackground, noBorder, null, null);

    /**
     * The third argument is paddingRight, because Style takes left, top, right, bottom; so only
     * the right side gets 2.
     */
    public static final Style menuBarConfig =
        new Style(0, 0, 2, 0, 1, 1, 1, 1, 1, 1,
                  0, 0,
                  defaultFont, new ImageTiler(-1, "/bgMenuBar.png", 2,
                                              Graphics.BOTTOM | Graphics.LEFT,
                                              0, 0,
                                              true), null, null, null);

    /**
     * Keys and values are parallel arrays: 88 pairs with "manufacturer", 87 with "1", and 89 to 92
     * with the four image paths in order. Padding is left 3, top 3, right 5, bottom 0.
     */
    public static final Style manufacturerConfig =
        new Style(3, 3, 5, 0, 1, 1, 1, 1, 1, 1,
                  51,
                  0,
                  defaultFont, questionMarkBackground, null,
                  new short[] {
                      88,
                      87,
                      89, 90,
                      91, 92,
                  }, new Object[] {
                      "manufacturer", "1",
                      "/s_up.png", "/s_down.png",
                      "/s_bg.png", "/s_mbar.png",
                  });

    /**
     * Key 38 is the bitmap font path that FormItem.applyStyle reads. Every style in this class
     * that sets it names the same font resource.
     */
    public static final Style selectedMenuFontConfig =
        new Style(0, 0, 0, 12, 1, 1, 1, 1, 1, 35,
                  2049,
                  0,
                  Font.getDefaultFont(), null, null,
                  new short[]{38},
                  new Object[]{ "/menufont-selected.bmf" });

    /**
     * Building a TiledBackground loads its three images right here during class initialization,
     * with caching off. A failed load only leaves that piece empty.
     */
    public static final Style tiledTabConfig =
        new Style(0, 0, 0, 0, 20, 20, -3, 0, 1, 1,
                  2,
                  0,
                  Font.getDefaultFont(),
                  new TiledBackground("/bgTLeft.png", "/bgTRight.png",
                                      "/bgTMiddle.png"), null,
                  new short[]{38},
                  new Object[]{ "/menufont-selected.bmf" });

    public static final Style leftCornerConfig =
        new Style(0, 0, 0, 0, 12, 12, 9, 0, 1, 1, 0, 0,
                  Font.getDefaultFont(),
                  new TiledBackground("/bgCLeft.png", "/bgCRight.png",
                                      "/bgCMiddle.png"), null,
                  new short[]{38},
                  new Object[] { "/menufont-selected.bmf" });

    /**
     * Same arguments as leftCornerConfig but a separate Style, whose own TiledBackground loads the
     * same three images again because caching is off.
     */
    public static final Style rightCornerConfig =
        new Style(0, 0, 0, 0, 12, 12, 9, 0, 1, 1, 0, 0,
                  Font.getDefaultFont(),
                  new TiledBackground("/bgCLeft.png", "/bgCRight.png",
                                      "/bgCMiddle.png"), null,
                  new short[]{38},
                  new Object[] { "/menufont-selected.bmf" });

    public static final Style fontConfig =
        new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1,
                  3,
                  0,
                  Font.getDefaultFont(), null, null,
                  new short[]{38},
                  new Object[]{ "/menufont-selected.bmf" });

    public static final Style startScreenConfig =
        new Style(0, 0, 2, 0, 1, 1, 1, 1, 1, 1, 0,
                  0, Font.getDefaultFont(),
                  null,
                  null,
                  new short[] {
                    94,
                    38
                  },
                  new Object[] {
                    "_bgStartScreen.png",
                    "/menufont-selected.bmf"
                  });
    
    /**
     * buttonSelConfig below differs from this style only in the image passed to ImageCell.
     */
    public static final Style buttonConfig =
        new Style(0, 0, 1, 1, 1, 1, 5, 5, 1, 1,
                  2051,
                  0, Font.getDefaultFont(),
                  new ImageCell(-1, "/Button.png", 3), null,
                  new short[]{38},
                  new Object[] { "/menufont-selected.bmf" });

    public static final Style bottomBarConfig =
        new Style(3, 3, 5, 0,
                  1, 1, 1, 1, 1, 1,
                  51,
                  0,
                  ImageLoader.defaultFont, ImageLoader.startScreenBackground, null,
                  new short[] {
                    88,
                    87,
                    89, 90,
                    91, 92,
                    93
                  }, new Object[] {
                    "menufont-selected", "1",
                    "/s_up.png", "/s_down.png",
                    "/s_bg.png", "/s_mbar.png",
                    "bottom"
                  });

    /**
     * config7000 and config2000 differ only under key 98 ("7000" and "2000") and key 20 (0 and 7).
     * Their Integer values are read with Style.getInteger; getString would return their decimal
     * text.
     */
    public static final Style config7000 =
        new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1,
                  2051,
                  0,
                  ImageLoader.defaultFont, null, null,
                  new short[] {
                    96,
                    97,
                    98,
                    20
                  }, new Object[] {
                    new Integer(0),
                    new Integer(0xff0a0a),
                    "7000",
                    new Integer(0)
                  });

    public static final Style config2000 =
        new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1,
                  2051,
                  0,
                  ImageLoader.defaultFont, null, null,
                  new short[] {
                    96,
                    97,
                    98,
                    20
                  }, new Object[] {
                    new Integer(0),
                    new Integer(0xff0a0a),
                    "2000",
                    new Integer(7)
                  });

    /**
     * Must stay above promptConfig and pairConfig, which store this style under key 1.
     */
    public static final Style buttonSelConfig =
        new Style(0, 0, 1, 1, 1, 1, 5, 5, 1, 1, 
                  2051,
                  0, Font.getDefaultFont(),
                  new ImageCell(-1, "/Button_sel.png",
                                3), null,
                  new short[]{38},
                  new Object[] { "/menufont-selected.bmf" });

    /**
     * Must stay above selectorConfig, which stores it under key 1. Declared below it,
     * selectorConfig would capture null, because the static field would not yet be assigned.
     */
    public static final Style gradientConfig =
        new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 
                  2051,
                  0, Font.getDefaultFont(),
                  new GradientFill(0xce0000, 0xf95514),
                  new RectBorder(0xf9b9dc, 1),
                  new short[]{38},
                  new Object[] { "/menufont-selected.bmf" });

    public static final Style promptConfig =
        new Style(0, 0, 0, 0, 5, 5,
                  1, 1, 0, 5,
                  51, 0,
                  ImageLoader.defaultFont, questionMarkBackground, null,
                  new short[]{ 4, 1,
                               85 },
                  new Object[]{ new Integer(1), ImageLoader.buttonSelConfig,
                                new Integer(0) });

    /**
     * Key 29 holds the shared Style.TRUE_VALUE, so Style.getBoolean returns that instance.
     */
    public static final Style selectorConfig =
        new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1,
                  2051,
                  0, Font.getDefaultFont(),
                  new GradientFill(0xf95514, 0xce0000),
                  new RectBorder(0xf9b9dc, 1),
                  new short[]{ 29,
                               1, 38 },
                  new Object[]{ Style.TRUE_VALUE,
                                ImageLoader.gradientConfig,
                                "/menufont-selected.bmf" });

    /**
     * Keys 90 and 89 and their two images are both listed in swapped order, so 89 still gets
     * "/s_up.png" and 90 "/s_down.png", as in the other bar styles.
     */
    public static final Style bottomSelectConfig =
        new Style(3, 3, 5, 0,
                  1, 1, 1, 1, 1, 1,
                  51,
                  0,
                  ImageLoader.defaultFont, ImageLoader.microphoneBackground, null,
                  new short[] {
                    93,
                    88,
                    87,
                    90, 89,
                    91, 92,
                    1
                  }, new Object[] {
                    "bottom", "menufont-selected", "1",
                    "/s_down.png", "/s_up.png",
                    "/s_bg.png", "/s_mbar.png",
                    config7000
                  });

    public static final Style menuConfig =
        new Style(3, 3, 5, 0,
                  1, 1, 1, 1, 1, 1,
                  51,
                  0, ImageLoader.defaultFont, ImageLoader.questionMarkBackground,
                  null,
                  new short[] {
                    88,
                    87,
                    89, 90,
                    91, 92,
                    1
                  }, new Object[] {
                    "menufont-selected", "1",
                    "/s_up.png", "/s_down.png",
                    "/s_bg.png", "/s_mbar.png",
                    config2000
                  });

    public static final Style fieldConfig =
        new Style(6, 6, 0, 0, 1, 1, 1, 1, 0, 0, 
                  51,
                  0, ImageLoader.defaultFont, questionMarkBackground,
                  null,
                  new short[] {
                    85,
                    1
                  }, new Object[] {
                    new Integer(0),
                    config2000
                  });

    /**
     * Same keys and values as menuConfig, except for the background and the Style under key 1,
     * which is config7000 instead of config2000.
     */
    public static final Style bottomBarSelConfig =
        new Style(3, 3, 5, 0,
                  1, 1, 1, 1, 1, 1,
                  51,
                  0, ImageLoader.defaultFont, ImageLoader.microphoneBackground, null,
                  new short[] {
                    88,
                    87,
                    89, 90,
                    91, 92,
                    1
                  }, new Object[] {
                    "menufont-selected", "1",
                    "/s_up.png", "/s_down.png",
                    "/s_bg.png", "/s_mbar.png",
                    config7000
                  });

    public static final Style pairConfig =
        new Style(0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 
                  51,
                  0, ImageLoader.defaultFont, questionMarkBackground,
                  null,
                  new short[] {
                    1,
                    85
                  }, new Object[] {
                    buttonSelConfig,
                    new Integer(0)
                  });

    /**
     * Alias for the same object as emptyConfig, as is defaultConfig below.
     */
    public static final Style blankConfig = emptyConfig;

    /**
     * 22 is only an initial capacity. The four keys are the strings "0" to "3", and any other key
     * returns null.
     */
    public static final Hashtable configsByKey = new Hashtable(22);
    static {
        configsByKey.put("0", ImageLoader.buttonSelConfig);
        configsByKey.put("1", ImageLoader.gradientConfig);
        configsByKey.put("2", ImageLoader.config7000);
        configsByKey.put("3", ImageLoader.config2000);
    }

    public static final Style defaultConfig = emptyConfig;
    
    /**
     * Static and mutable, so every class sees the same screen, display and repaint thread; this
     * class never assigns them.
     */
    public static Panel currentScreen;

    public static Display display;
    public static RepaintThread repaintThread;

    /**
     * In MIDP a lower priority number means more important, so OK at 2 ranks above Cancel at 3.
     */
    public static final Command okCommand =
        new Command("OK", Command.OK, 2);
    public static final Command cancelCommand =
        new Command("Cancel", Command.CANCEL, 3);

    /**
     * Load an image, retrieving it from a cache if one is present.
     * If an image is not present in the cache, but cacheResult is true,
     * then it will be placed in the cache.
     * @param name the resource path of the image
     * @param caller unused
     * @param cacheResult true if the image is to be cached
     */
    public static Image loadImage(String name, Object caller, boolean cacheResult)
        throws IOException
    {
        if (imageCache != null) {
            Image image = (Image)imageCache.get(name);
            if (image != null) return image;
        }

        // An IOException from the loader propagates to the caller, and nothing is cached.
        Image image = LieDetectorMidlet.loadImage(name);

        // Without caching the image is not stored, so a later call loads it again unless an
        // earlier call already cached it.
        if (cacheResult) {
            if (imageCache == null) {
                imageCache = new Hashtable();
            }
            imageCache.put(name, image);
        }
        
        return image;
    }
}
