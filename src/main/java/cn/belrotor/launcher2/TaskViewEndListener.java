/*
 * When the task view's animation ends, posts the view's pending action, if it has one, to the
 * view's message queue so it runs after this callback returns.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

class TaskViewEndListener implements Animation.AnimationListener {
    final TaskView view;

    TaskViewEndListener(TaskView view2) {
        view = view2;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        if (view.pendingAction != null) {
            view.post(view.pendingAction);
        }
    }
}
