/*
 * Forwards every dismissal to DialogBuilder.onDialogDismissed, which updates the static first and
 * active dialog records.
 */
package cn.belrotor.ioslikeui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final IosLikeDialog dialog;

	DialogDismissListener(IosLikeDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogBuilder.onDialogDismissed();
	}
}
