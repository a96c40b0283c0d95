/*
 * Commits "1" under settings_restore, then dismisses the dialog and finishes the settings
 * activity; no restore runs in this class.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
	final RestoreClickListener owner;

	RestoreConfirmListener(RestoreClickListener restoreClickListener) {
		this.owner = restoreClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.settings.prefs
				.edit().putString("settings_restore", "1").commit();

		dialog.dismiss();
		owner.settings.finish();
	}
}
