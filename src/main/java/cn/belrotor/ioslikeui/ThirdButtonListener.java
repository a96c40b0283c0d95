/*
 * Click handler for the third button: runs the listener stored in the dialog's params, then
 * dismisses the dialog.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class ThirdButtonListener implements View.OnClickListener{
	final IosLikeDialog dialog;

	ThirdButtonListener(IosLikeDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.params.thirdButtonListener.onClick(v);
		dialog.dismiss();
	}
}
