package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the "dirty" mark of the desktop: set while the stored layout has changes the loader has not
 * read yet; the loader clears it when it starts reading the favorites.
 */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setDirty(boolean dirty) {
        preferences.edit().putBoolean("layout_dirty", dirty).commit();
    }
}
