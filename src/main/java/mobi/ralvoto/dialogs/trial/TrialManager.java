package mobi.ralvoto.dialogs.trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.Date;

import mobi.ralvoto.dialogs.DialogUtils;
import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.trial.ActionEvent;

/**
 * The trial state: first use, expired and shown, kept in the app's own preferences. The trial
 * runs TRIAL_DAYS from the first use; once expired it stays expired.
 */
public class TrialManager {
	private static final long TRIAL_DAYS = 7;
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static ActionEvent lastEvent;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("trial", Context.MODE_PRIVATE);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static Date getCurrentDate(Context context) {
		return new Date();
	}

	public static Resources getResources(Context context) {
		return context.getResources();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static boolean isInitialized(Context context) {
		return prefs(context).contains("first_use");
	}

	/**
	 * Starts the trial at the first call. finished marks it expired; false never lifts an expiry.
	 */
	public static void setup(Context context, boolean finished) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (!isInitialized(context)) {
			editor.putLong("first_use", System.currentTimeMillis());
		}
		if (finished) {
			editor.putBoolean("expired", true);
		}
		editor.commit();
	}

	public static boolean isExpired(Context context) {
		SharedPreferences p = prefs(context);
		return p.getBoolean("expired", false)
				|| (isInitialized(context) && System.currentTimeMillis() - p.getLong("first_use", 0) >= TRIAL_DAYS * DAY);
	}

	/**
	 * The trial has started; it stays active once expired, which isExpired tells apart.
	 */
	public static boolean isActive(Context context) {
		return isInitialized(context);
	}

	/**
	 * Active, not expired, and the clock has not been set back before the first use.
	 */
	public static boolean isValid(Context context) {
		return isActive(context) && !isExpired(context) && System.currentTimeMillis() >= prefs(context).getLong("first_use", 0);
	}

	public static String getMessage(Context context) {
		if (isExpired(context)) {
			return String.format(getResources(context).getString(R.string.notice_message), getAppName(context));
		}
		long left = TRIAL_DAYS - (System.currentTimeMillis() - prefs(context).getLong("first_use", 0)) / DAY;
		return String.format(getResources(context).getString(R.string.trial_days_left), getAppName(context), left);
	}

	public static void markShown(Context context) {
		prefs(context).edit().putBoolean("shown", true).commit();
	}

	/**
	 * Starts a new round of events: the recorded event is dropped.
	 */
	public static void prepare() {
		lastEvent = null;
	}

	public static void record(ActionEvent event) {
		lastEvent = event;
	}

	public static void clear(Context context) {
		lastEvent = null;
		prefs(context).edit().remove("checking").commit();
	}

	public static void updateTrialState(Context context, boolean finished) {
		SharedPreferences.Editor editor = prefs(context).edit().putBoolean("checking", !finished);
		if (finished) {
			editor.putLong("last_check", System.currentTimeMillis());
		}
		editor.commit();
	}

	/**
	 * Starts the trial if it has not started, and shows the notice of an expired trial when asked to,
	 * or when it has not been shown yet.
	 */
	public static boolean runTrialCheckWithPopup(Context context, boolean popup, int flags) {
		setup(context, false);
		if (isExpired(context)) {
			setup(context, true);
			if (popup || !prefs(context).getBoolean("shown", false)) {
				DialogUtils.showNotice(context);
				markShown(context);
			}
		}
		return true;
	}

	public static void runTrialCheck(Context context, boolean popup) {
		runTrialCheckWithPopup(context, popup, 0);
	}
}
