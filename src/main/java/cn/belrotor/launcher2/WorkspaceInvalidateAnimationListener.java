/*
 * Redraws the workspace toolbar when the watched animation ends; start and repeat events do
 * nothing.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

class WorkspaceInvalidateAnimationListener implements Animation.AnimationListener {
    final Workspace workspace;

    WorkspaceInvalidateAnimationListener(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.workspace.toolbar.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
