/*
 * Clears the folded state of the given BubbleTextView when the animation it listens to ends, then
 * redraws it; start and repeat do nothing.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

/**
 * Ends a repealFold zoom: the icon leaves the folded state.
 */
class FoldEndListener implements Animation.AnimationListener {
    private final BubbleTextView view;

    FoldEndListener(BubbleTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearFoldFlags();
        // Invalidate so the next draw shows the cleared flags.
        view.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
