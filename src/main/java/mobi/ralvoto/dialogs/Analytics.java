/*
 * Keeps one counter per event in private "analytics" preferences, through a single process-wide
 * instance built from the application context so it holds no activity.
 */
package mobi.ralvoto.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the licence and trial events by code in the app's own preferences.
 */
public class Analytics {
	private static Analytics instance;
	private final SharedPreferences prefs;

	private Analytics(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("analytics", Context.MODE_PRIVATE);
	}

	public static synchronized Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics(context);
		}
		return instance;
	}

	public void track(int code, int arg1, int arg2) {
		// The three numbers joined by underscores form the key: track(3, 1, 0) reads "3_1_0", adds
		// one and commits it synchronously.
		String key = code + "_" + arg1 + "_" + arg2;
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}
}
