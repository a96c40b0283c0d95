/*
 * Plays a press animation when a touch goes down and a release animation when it comes up, on the
 * touched view.
 */
package cn.belrotor.launcher2;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

class GuideTouchListener implements View.OnTouchListener{

	final GuidedFollower follower;

	final AlphaAnimation pressAnimation;
	final AlphaAnimation releaseAnimation;
	private final AlphaAnimation pressAnimationCopy;
	private final AlphaAnimation releaseAnimationCopy;
	
	GuideTouchListener(GuidedFollower follower, AlphaAnimation pressAnim, AlphaAnimation releaseAnim) {
		this.follower = follower;
		this.pressAnimation = pressAnim;
		this.releaseAnimation = releaseAnim;
		
		// These fields refer to the same animation objects as pressAnimation and releaseAnimation.
		this.pressAnimationCopy = pressAnimation;
		this.releaseAnimationCopy = releaseAnimation;
	}

	@Override
	public boolean onTouch(View p1, MotionEvent p2) {
		switch (p2.getAction()) {
		case MotionEvent.ACTION_DOWN:
			p1.startAnimation(pressAnimationCopy);
			break;
		case MotionEvent.ACTION_UP:
			// A repeat count of 1 plays the release animation one more time after the first run.
			releaseAnimationCopy.setRepeatCount(1);
			p1.startAnimation(releaseAnimationCopy);
			break;
		}
		// Returning false leaves the touch unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
