/*
 * On confirmation, commits "1" under settings_reset and finishes the settings screen; no reset
 * work happens in this class.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class ResetConfirmListener implements DialogInterface.OnClickListener {
	final ResetClickListener owner;

	ResetConfirmListener(ResetClickListener resetClickListener) {
		this.owner = resetClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.settings.prefs.edit()
				.putString("settings_reset", "1").commit();
		owner.settings.finish();
	}
}
