/*
 * Click handler for the second button: runs the listener stored in the dialog's params, then
 * dismisses the dialog.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class SecondButtonListener implements View.OnClickListener {
	final IosLikeDialog dialog;

	SecondButtonListener(IosLikeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.params.secondButtonListener.onClick(v);
		dialog.dismiss();
	}
}
