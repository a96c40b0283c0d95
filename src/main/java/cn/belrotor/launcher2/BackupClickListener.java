/*
 * Handles a tap on the backup preference. If a backup file already exists, it asks first with an
 * OK/Cancel dialog that BackupConfirmListener and BackupCancelListener answer. Otherwise it does
 * the confirm work at once: it writes the backup request flag, shows a toast chosen by external
 * storage state, and closes the settings screen.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import mobi.ralvoto.launcher7hdpro.R;

class BackupClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;

	BackupClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		if (ItemDataBackup.backupFileExists("ralvoto_launcher_backup")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					settings);
			builder.setTitle(R.string.settings_backup_title);
			builder.setMessage(settings
					.getString(R.string.settings_store_overlap_tip));
			builder.setPositiveButton(settings.getString(R.string.ok),
					new BackupConfirmListener(this));
			builder.setNegativeButton(settings.getString(R.string.cancel),
					new BackupCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// This screen performs no backup itself; it only commits "1" under settings_backup,
			// synchronously, before finishing.
			settings.prefs.edit().putString("settings_backup", "1")
					.commit();
			String externalStorageState = Environment.getExternalStorageState();
			// Only the exact state "mounted" selects the prompt text; null or any other state
			// shows the SD-card error, but the flag is still written and the screen still closes.
			int messageId = externalStorageState == null
					|| !externalStorageState.equals("mounted") ? R.string.backup_sd_error
					: R.string.backup_prompt;
			Toast toast = Toast.makeText(
					settings.getApplicationContext(),
					messageId, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			settings.finish();
		}
		// Returning false leaves the click unconsumed for the preference's default handling.
		return false;
	}
}
