/*
 * Holds one process-wide SharedPreferences for the private file "home_settings". The first
 * getInstance call creates it, and every later caller gets the same object.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the launcher's settings file "home_settings".
 */
public class SettingsHelper {
    private static SettingsHelper instance;
    private final SharedPreferences preferences;

    private SettingsHelper(Context context) {
        preferences = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new SettingsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
