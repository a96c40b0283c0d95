/*
 * After the task view fades out, hides it, clears its snapshot image on a later pass and tells the
 * taskbar the view is hidden.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Animation;

class TaskViewFadeOutListener implements Animation.AnimationListener {
    final TaskView view;

    TaskViewFadeOutListener(TaskView view2) {
        view = view2;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Posted rather than run inline, so the image is cleared after the current callback
        // finishes.
        view.snapshotView.post(new ClearImageRunnable(this));
        view.setVisibility(View.GONE);
        view.taskbar.onTaskViewHidden();
        BubbleTextView.setBitmapLT(FoldMode.DELETE);
    }
}
