package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Counts package events (install, upgrade, removal) on this device, in the "usage_stats"
 * preferences, keyed by event and package.
 */
public class UsageCollector {
    private SharedPreferences preferences;

    public UsageCollector() {
    }

    public void attach(Context context) {
        preferences = context.getSharedPreferences("usage_stats", Context.MODE_PRIVATE);
    }

    public void logApp(String source, String pkg) {
        count("install", source, pkg);
    }

    public void logAppDelete(String source, String pkg) {
        count("delete", source, pkg);
    }

    public void logAppUpgrade(String source, String pkg) {
        count("upgrade", source, pkg);
    }

    private void count(String event, String source, String pkg) {
        if (preferences == null || pkg == null) {
            return;
        }
        String key = event + ":" + pkg;
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1)
                .putString(key + ":source", source).apply();
    }

    /**
     * Distribution channel from the "channel" meta-data of the application; "default" when none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("channel");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the default channel
        }
        return "default";
    }
}
