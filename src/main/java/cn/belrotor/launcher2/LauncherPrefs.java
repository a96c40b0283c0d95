package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;

/**
 * The launcher's layout and look settings, read once from the "home_settings" preferences and the
 * screen. getInstance(null) returns the instance already made (or null before the first call with
 * a context).
 */
public class LauncherPrefs {
    private static LauncherPrefs instance;

    /** Theme icon mask size in pixels (the launcher icon size). */
    public static int themeDir;
    public static boolean isPad;
    public static boolean legacyLayout;
    public static boolean alternateLayout;
    public static boolean bestFitUnsupported;
    public static int screenWidth;
    public static int screenHeight;
    public static int iconWidth;
    public static int iconHeight;

    /** Default theme id; null keeps the built-in theme. */
    public String themeName;
    /** User dock entries as uri/component/label triples, or null for R.array.default_toolbar. */
    public String[] toolbarValues;
    public int toolbarCount;
    /** Icon map override (component/mask pairs), or null for R.array.default_icon_map. */
    public TypedArray iconMap;
    public int taskbarCellCount;
    public int columnCount;
    public int rowCount;
    public int iconSize;
    /** Label text size in pixels. */
    public int textSize;
    public boolean hapticFeedbackDisabled;
    public boolean vibrationDisabled;

    private LauncherPrefs(Context context) {
        init(context);
        SharedPreferences prefs = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        columnCount = prefs.getInt("icon_column", isPad ? 5 : 4);
        rowCount = prefs.getInt("icon_row", isPad ? 5 : 4);
        iconSize = iconWidth;
        toolbarCount = 4;
        taskbarCellCount = toolbarCount;
        textSize = Math.round(12f * context.getResources().getDisplayMetrics().scaledDensity
                * prefs.getFloat("font_size_rate", 1f));
        hapticFeedbackDisabled = false;
        vibrationDisabled = false;
    }

    public static synchronized LauncherPrefs getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new LauncherPrefs(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Reads the screen metrics and the pad/phone mode.
     */
    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int shortSide = Math.min(screenWidth, screenHeight);
        boolean largeScreen = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        isPad = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE)
                .getBoolean("pad_switch", largeScreen);
        legacyLayout = !isPad && shortSide <= 480;
        alternateLayout = isPad && screenWidth > screenHeight;
        bestFitUnsupported = shortSide < 480;
        iconWidth = iconHeight = (int) (60 * dm.density);
        themeDir = iconWidth;
    }
}
