/*
 * Handles the OK button of the no-backup notice; it only closes the dialog, since there is nothing
 * to restore.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class RestoreNoBackupListener implements DialogInterface.OnClickListener {
	final RestoreClickListener owner;

	RestoreNoBackupListener(RestoreClickListener restoreClickListener) {
		this.owner = restoreClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
