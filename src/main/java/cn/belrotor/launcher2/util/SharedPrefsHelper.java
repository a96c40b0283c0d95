/*
 * Wraps one SharedPreferences file with a single Editor kept for the object's lifetime.
 * getInstance returns one shared helper on the "setting" file, built with the first Context passed
 * in, while getNamedInstance builds a fresh helper for any file on each call. Writes commit
 * synchronously and return whether the commit succeeded.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility class for storing and retrieving values from preferences.
 */
public class SharedPrefsHelper {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static SharedPrefsHelper instance;
    private static final Object lock = new Object();

    // These fields are initialized with a default name, can be manually initialized too
    public SharedPrefsHelper(Context context) {
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();
    }

    public SharedPrefsHelper(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();
    }

    public static SharedPrefsHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SharedPrefsHelper(context);
            }
        }
        return instance;
    }

    public static SharedPrefsHelper getNamedInstance(Context context, String prefsName) {
        return new SharedPrefsHelper(context, prefsName);
    }

    /**
     * Synchronized because every write goes through the one shared Editor; otherwise one thread's
     * commit could carry another thread's unfinished edit.
     */
    public synchronized boolean remove(String key) {
        editor.remove(key);
        return editor.commit();
    }

    public synchronized boolean putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
