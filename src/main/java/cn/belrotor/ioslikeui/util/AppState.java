package cn.belrotor.ioslikeui.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device facts the settings screens need, read once per screen (release() drops them).
 */
public class AppState {
    /** Whether the settings screens may turn with the device on a tablet. */
    public static boolean landscapeSupported = true;
    private static AppState instance;
    public final boolean tablet;

    private AppState(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        tablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static AppState get(Context context) {
        if (instance == null) {
            instance = new AppState(context.getApplicationContext());
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }
}
