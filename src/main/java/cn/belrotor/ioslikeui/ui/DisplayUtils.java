/*
 * Loads each of two font assets the first time it is asked for and keeps it in a static field, so
 * later calls share one Typeface.
 */
package cn.belrotor.ioslikeui.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the iOS-style dialogs, loaded once from the app's font assets.
 */
public class DisplayUtils {
    private static Typeface largeTypeface;
    private static Typeface regularTypeface;

    public static Typeface getLargeTypeface(Context context) {
        if (largeTypeface == null) {
            largeTypeface = load(context, "fonts/HelveticaNeueLTPro-Th.otf");
        }
        return largeTypeface;
    }

    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            regularTypeface = load(context, "fonts/HelveticaNeueLTStd-Lt.otf");
        }
        return regularTypeface;
    }

    /**
     * createFromAsset throws when the asset cannot be read. DEFAULT is then returned and cached
     * like a loaded font, so the load is not tried again.
     */
    private static Typeface load(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
