/*
 * Closes the guide by finishing its GuidedFollower when the attached view is clicked.
 */
package cn.belrotor.launcher2;

import android.view.View;

class GuideCloseListener implements View.OnClickListener {

	final GuidedFollower follower;

	GuideCloseListener(GuidedFollower follower) {
		this.follower = follower;
	}

	@Override
	public void onClick(View p1) {
		follower.finish();
	}
}
