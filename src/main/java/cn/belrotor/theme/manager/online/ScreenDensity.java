package cn.belrotor.theme.manager.online;

import android.content.res.Resources;

/**
 * Screen density of the device, read once per screen start.
 */
public class ScreenDensity {
    public static float density = 1f;

    public static void init() {
        density = Resources.getSystem().getDisplayMetrics().density;
    }
}
