/*
 * Animation listener that acts only when an animation ends, handing bitmap recycling for its
 * GardenView to an AnimationEndRunnable.
 */
package cn.belrotor.launcher2.garden;

import android.view.animation.Animation;

class GardenAnimationListener implements Animation.AnimationListener {

    final GardenView gardenView ;

    GardenAnimationListener(GardenView gardenView) {
        this.gardenView = gardenView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting defers the recycling to a later pass of the view's message queue instead of
        // running it inside this callback.
        gardenView.post(new AnimationEndRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
