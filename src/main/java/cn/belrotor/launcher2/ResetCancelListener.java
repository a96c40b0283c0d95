/*
 * Handles the Cancel button of the reset dialog; it only dismisses the dialog, so the reset flag
 * is never written.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnClickListener {
	final ResetClickListener owner;

	ResetCancelListener(ResetClickListener resetClickListener) {
		this.owner = resetClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
