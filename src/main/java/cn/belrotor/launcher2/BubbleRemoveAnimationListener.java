/*
 * Hides a bubble once its removal animation finishes, then hands it to the taskbar's handler for
 * removal.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Animation;

/**
 * When remove bubble animation end, will do the clear up work.
 */
class BubbleRemoveAnimationListener implements Animation.AnimationListener {
    final TaskbarLayout layout;
    final BubbleTextView view;

    BubbleRemoveAnimationListener(TaskbarLayout taskbarLayout, BubbleTextView bubbleTextView) {
        layout = taskbarLayout;
        view = bubbleTextView;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        // Message 1 carries the bubble in obj, so the view is detached on a later pass of the
        // message loop rather than inside the animation callback.
        layout.handler.obtainMessage(1, view).sendToTarget();
    }
}
