/*
 * Link text click handler: opens the target activity, or finishes Guide_Activity when no target
 * class was given.
 */
package mobi.ralvoto.guide;

import android.view.View;

class LaunchClickListener implements View.OnClickListener {
	final Guide_Activity activity;
	LaunchClickListener(Guide_Activity activity){
		this.activity = activity;
	}
    public void onClick(View view) {
        activity.openTarget();
    }
}
