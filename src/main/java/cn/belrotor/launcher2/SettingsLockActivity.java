/*
 * Lets the user pick a lock type on a preference screen, then starts lock creation through the
 * launcher's shared lock manager. A result for request 80 leads to requestLockSetup, which starts
 * creation under request 81 if external storage is mounted and otherwise shows a storage error
 * toast. A successful result for request 81 shows a toast naming the active lock mode, sets
 * RESULT_OK and closes the activity. Clicks on the three preferences are handled by separate
 * listener classes that receive this activity.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.Toast;

import mobi.ralvoto.launcher7hdpro.R;

public class SettingsLockActivity extends PreferenceActivity {
	/**
	 * The lock type passed to startCreateLock; it starts at 0.
	 */
	int lockType = 0;
	cn.belrotor.launcher2.util.LockManager lockManager = null;
	private Preference psCommPref;
	private Preference pttCommPref;
	private Preference nullPref;
	
	private Toast toast;

	/**
	 * Static, so it is filled on the first onCreate only and then kept for the life of the
	 * process.
	 */
	private static String[] modeTitles = null;
	
	@Override
	protected void onStop() {
		super.onStop();
			// Cancels the storage error toast so it does not stay on screen after the activity is
			// hidden.
			toast.cancel();
	}
	
	protected void requestLockSetup() {
		// Start creating a lock of the chosen type, if external storage is available
		boolean idDirExists = cn.belrotor.launcher2.util.LockPatternUtils.isExternalStorageMounted();
		if(idDirExists) {
			lockManager.startCreateLock(this, 81, lockType);
		} else {
			// Cancelling before showing restarts the message when the user taps again, so repeated
			// taps do not queue up several toasts.
			toast.cancel();
			toast.show();
		}
	}

	@Override
	protected void onActivityResult(int requestNum, int responseCode, Intent data) {
		super.onActivityResult(requestNum, responseCode, data);
		switch (requestNum) {
		case 80:
			if (RESULT_OK == responseCode) {
				requestLockSetup();
			}
			break;
		case 81:
			if (RESULT_OK == responseCode) {
				// Locktype has been set; mode 0 is the pattern lock
				if (lockManager.getLockMode() == 0)
					Toast.makeText(this, R.string.lockmode_pattern,
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, R.string.lockmode_password,
							Toast.LENGTH_SHORT).show();
				// -1 is the value of Activity.RESULT_OK.
				setResult(-1);

				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must be called before any content is set, so it runs ahead of
        // super.onCreate and addPreferencesFromResource.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		if (modeTitles == null)
			modeTitles = new String[] {
				(String) getText(R.string.settings_lock_pattern_title),
				(String) getText(R.string.settings_lock_password_title)
			};

		// Every lock call in this activity goes through this static instance from Launcher, so it
		// must be set before any listener can trigger requestLockSetup.
		lockManager = Launcher.sLockManager;
		
		toast = Toast.makeText(this, R.string.applock_sd_error, Toast.LENGTH_SHORT);
		
		// Must come before addPreferencesFromResource so that the inflated preferences read and
		// write the "home_settings" file.
		getPreferenceManager().setSharedPreferencesName("home_settings");
		addPreferencesFromResource(R.xml.settings_lock_preference);
		psCommPref  = (Preference) findPreference("setlock_pattern");
		pttCommPref = (Preference) findPreference("setlock_password");
		nullPref    = (Preference) findPreference("setlock_null");
		
		psCommPref.setOnPreferenceClickListener(new SetLockModeZeroListener(this));
		pttCommPref.setOnPreferenceClickListener(new SetLockModeOneListener(this));
		nullPref.setOnPreferenceClickListener(new SaveLockSettingsListener(this));
	}
}
