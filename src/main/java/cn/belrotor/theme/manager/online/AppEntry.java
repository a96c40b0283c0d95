package cn.belrotor.theme.manager.online;

import android.content.pm.ApplicationInfo;

import java.lang.ref.SoftReference;

/**
 * One theme app in the theme app list. status: 0 installed, 1 update available, 2 not installed,
 * 5 current theme.
 */
public class AppEntry {
    public String packageName;
    public String title;
    public int versionCode;
    public int status;
    public SoftReference icon;
    public ApplicationInfo appInfo;

    public String getPackageName() {
        return packageName;
    }

    /**
     * Takes the other entry's version, title and app info; with withIcon also its icon.
     */
    public void update(AppEntry other, boolean withIcon) {
        versionCode = other.versionCode;
        if (other.title != null) {
            title = other.title;
        }
        if (other.appInfo != null) {
            appInfo = other.appInfo;
        }
        if (withIcon && other.icon != null) {
            icon = other.icon;
        }
    }

    public void release() {
        if (icon != null) {
            icon.clear();
            icon = null;
        }
    }
}
