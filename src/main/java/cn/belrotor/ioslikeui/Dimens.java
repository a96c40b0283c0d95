package cn.belrotor.ioslikeui;

import android.content.res.Resources;

/**
 * Pixel sizes shared by the settings screens. AbsSettingsActivity.loadDimensions fills most of
 * them for the activity's display; the row sizes below follow the system density.
 */
public class Dimens {
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    public static int dp15;
    public static int dp24;
    public static int dp28;
    public static int dp30;
    public static int dp30Alt;
    public static int dp32;
    public static int dp118;
    public static int titleHeight;
    public static int itemTopMargin;
    public static int itemHeight = (int) (44 * density + 0.5f);
    public static int dividerHeight = Math.max(1, (int) (density + 0.5f));
    public static int titleTextSize = (int) (17 * density + 0.5f);
}
