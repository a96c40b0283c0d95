/*
 * Cancel button of the loading dialog: closes the dialog, then opens the target activity or
 * finishes.
 */
package mobi.ralvoto.guide;

import android.view.View;

class DismissLaunchClickListener implements View.OnClickListener {
	final Guide_Activity activity;
	DismissLaunchClickListener(Guide_Activity activity){
		this.activity = activity;
	}
    public void onClick(View view) {
        activity.progressDialog.cancel();
        activity.openTarget();
    }
}
