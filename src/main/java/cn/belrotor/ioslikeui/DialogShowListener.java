/*
 * Lays out the dialog's buttons once it is shown; layoutButtons does nothing while the button
 * container has no size.
 */
package cn.belrotor.ioslikeui;

import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {
	final IosLikeDialog dialog;
	
	DialogShowListener(IosLikeDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.layoutButtons();
		
	}
}
