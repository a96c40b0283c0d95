/*
 * Runs when the user confirms overwriting an existing backup. It writes the same settings_backup
 * flag and shows the same storage-state toast as the no-backup path of BackupClickListener, then
 * finishes the settings activity through the owner.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import mobi.ralvoto.launcher7hdpro.R;

class BackupConfirmListener implements DialogInterface.OnClickListener {
	final BackupClickListener owner;

	BackupConfirmListener(BackupClickListener backupClickListener) {
		this.owner = backupClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.settings.prefs.edit()
				.putString("settings_backup", "1").commit();
		String externalStorageState = Environment.getExternalStorageState();
		// Null or any state other than "mounted" selects the SD-card error message.
		int messageId = externalStorageState == null
				|| !externalStorageState.equals("mounted") ? R.string.backup_sd_error
				: R.string.backup_prompt;
		Toast toast = Toast.makeText(
				owner.settings.getApplicationContext(),
				messageId,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		owner.settings.finish();
	}
}
