/*
 * Handles the Cancel button of the restore confirmation; it only dismisses the dialog, so
 * settings_restore is not written.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnClickListener {
	final RestoreClickListener owner;

	RestoreCancelListener(RestoreClickListener restoreClickListener) {
		this.owner = restoreClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
