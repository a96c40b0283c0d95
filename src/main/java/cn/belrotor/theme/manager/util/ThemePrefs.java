/*
 * Reads and writes the current theme selection in the settings preferences, plus a related flag in
 * the iconsizesettting preferences. saveTheme records a theme and switches setChanged off, since
 * saveLocked is static and nothing here clears it. loadTheme hands the saved theme and maker id to
 * an IconThemeManager and reports current_changed.
 */
package cn.belrotor.theme.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.theme2.IconThemeManager;

public class ThemePrefs {
    /**
     * Set by lockSaving; while set, setChanged writes nothing.
     */
    private static boolean saveLocked = false;
    /**
     * Package the manager reported after the last loadTheme.
     */
    private static String lastTheme = null;

    public static String getCurrentTheme(Context context, String defValue) {
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        String theme = pref.getString("current_theme", defValue);
        return theme;
    }

    public static void lockSaving() {
        saveLocked = true;
    }

    /**
     * isResume true sets current_changed and false removes it; both first clear
     * isChangedwallpaper.
     */
    public static void setChanged(Context context, boolean isResume) {
        if (!saveLocked) {
            SharedPreferences sharePferences = context
                    .getSharedPreferences("iconsizesettting",
                            Context.MODE_PRIVATE);
            sharePferences.edit().remove("isChangedwallpaper").commit();
            SharedPreferences pref = context.getSharedPreferences("settings",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (isResume) {
                editor.putBoolean("current_changed", true);
            } else {
                editor.remove("current_changed");
            }
            editor.commit();
        }
    }

    public static boolean loadTheme(Context context,
            IconThemeManager themeManager, String defaultId) {
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        String curTheme = pref.getString("current_theme", defaultId);
        int makerId = pref.getInt("current_maker", 0);
        themeManager.setTheme(curTheme, makerId);
        lastTheme = themeManager.getCurrentPackage();
        SharedPreferences sharePferences = context
                .getSharedPreferences("iconsizesettting", Context.MODE_PRIVATE);
        // Consumes iconchangeds: the key is removed and a nonzero value is copied into
        // isChangedwallpaper, e.g. 3 becomes isChangedwallpaper = 3 while 0 writes nothing.
        int changed = sharePferences.getInt("iconchangeds", 0);
        sharePferences.edit().remove("iconchangeds").commit();
        if (changed != 0) {
            sharePferences.edit()
                    .putInt("isChangedwallpaper", changed).commit();
        }
        return pref.getBoolean("current_changed", false);
    }

    public static boolean saveTheme(Context context, String theme, int makerId) {
        lockSaving();
        SharedPreferences pref = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("current_theme", theme);
        // A maker id of 0 or below removes the key, so loadTheme then reads the default 0.
        if (makerId > 0) {
            editor.putInt("current_maker", makerId);
        } else {
            editor.remove("current_maker");
        }
        editor.putBoolean("current_changed", true);
        editor.putBoolean("change_theme", true);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
