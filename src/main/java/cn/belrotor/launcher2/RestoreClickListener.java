/*
 * Handles a tap on the restore preference by checking whether a backup file exists. Without one,
 * it shows a notice with a single OK button. With one, it asks for confirmation and hands the
 * answer to RestoreConfirmListener or RestoreCancelListener. Returning false leaves the click
 * unconsumed.
 */
package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.preference.Preference;

import mobi.ralvoto.launcher7hdpro.R;

class RestoreClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;

	RestoreClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		// BackupClickListener checks the same name, so both preferences agree on whether a backup
		// exists.
		if (!ItemDataBackup.backupFileExists("ralvoto_launcher_backup")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					settings);
			builder.setTitle(R.string.settings_restore_title);
			builder.setMessage(settings
					.getString(R.string.settings_restore_nobackup_tip)
					+ "!");
			builder.setPositiveButton(settings.getString(R.string.ok),
					new RestoreNoBackupListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					settings);
			builder.setTitle(R.string.settings_restore_title);
			builder.setMessage(settings
					.getString(R.string.settings_restore_check_tip)
					+ "?");
			builder.setPositiveButton(settings.getString(R.string.ok),
					new RestoreConfirmListener(this));
			builder.setNegativeButton(settings.getString(R.string.cancel),
					new RestoreCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		return false;
	}
}
