/*
 * Click handler for the fourth button: runs the listener stored in the dialog's params, then
 * dismisses the dialog.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class FourthButtonListener implements View.OnClickListener{
	final IosLikeDialog dialog;

	FourthButtonListener(IosLikeDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.params.fourthButtonListener.onClick(v);
		dialog.dismiss();
		
	}
}
