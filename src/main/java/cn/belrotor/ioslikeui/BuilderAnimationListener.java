/*
 * Runs the second stage of a dialog's entry animation. When the builder's first scale animation
 * ends, it restarts the builder's hide animation on the dialog's content for 200 ms. The content
 * keeps its final scale afterwards.
 */
package cn.belrotor.ioslikeui;

import android.view.animation.Animation;

class BuilderAnimationListener implements Animation.AnimationListener {

	final DialogBuilder builder;
	
	BuilderAnimationListener(DialogBuilder dialogBuilder){
		builder=dialogBuilder;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// The reset lets the same animation object play again on every show.
		builder.hideAnimation.reset();
		builder.hideAnimation.setDuration(200);
		builder.hideAnimation.setFillAfter(true);
		builder.dialog.contentView.startAnimation(builder.hideAnimation);
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	
	}

}
