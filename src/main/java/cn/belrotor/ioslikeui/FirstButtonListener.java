/*
 * Click handler for the first button: runs the listener in the dialog's params if one is set, then
 * dismisses the dialog.
 */
package cn.belrotor.ioslikeui;

import android.view.View;

class FirstButtonListener implements View.OnClickListener{
	final IosLikeDialog dialog;

	FirstButtonListener(IosLikeDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		
		if (dialog.params.firstButtonListener != null) {
			dialog.params.firstButtonListener.onClick(v);
		}
		dialog.dismiss();
	}
}
