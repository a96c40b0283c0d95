/*
 * Handles the Cancel button of the backup-overwrite dialog; it only dismisses the dialog, so no
 * backup flag is written.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class BackupCancelListener implements DialogInterface.OnClickListener {
	final BackupClickListener owner;

	BackupCancelListener(BackupClickListener backupClickListener) {
		this.owner = backupClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
