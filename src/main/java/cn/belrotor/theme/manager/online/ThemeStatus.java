package cn.belrotor.theme.manager.online;

import android.app.PendingIntent;
import android.content.Context;

import cn.belrotor.theme.manager.util.AppUtils;
import cn.belrotor.theme.manager.util.ThemePrefs;
import cn.belrotor.theme2.ThemeScanner;

/**
 * The PendingIntent the theme app that opened a theme screen passed to call back once a theme is
 * applied, and theme states.
 */
public class ThemeStatus {
    static PendingIntent pendingIntent;

    public static void initTheme(String pkg, String cls, String defTheme, PendingIntent intent) {
        pendingIntent = intent;
    }

    /** 0 installed at that version, 1 a newer version is offered, 2 not installed. */
    public static int getThemeStatus(Context context, String pkg, int versionCode) {
        return AppUtils.getUpdateStatus(context, pkg, versionCode);
    }

    /** Package of the current theme (the base theme when none is stored). */
    public static String getCurrentThemePackage(Context context) {
        String theme = ThemePrefs.getCurrentTheme(context, ThemeScanner.getBaseThemeId(context));
        int slash = theme.indexOf('/');
        return slash < 0 ? theme : theme.substring(0, slash);
    }
}
