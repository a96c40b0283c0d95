/*
 * When a workspace animation ends, clears bit 0x100 in Workspace.flags and refreshes the workspace
 * toolbar. In task mode it also refreshes the current screen, and start and repeat events are
 * ignored.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

class WorkspaceAnimationListener implements Animation.AnimationListener {
    
    final Workspace workspace;
    
    WorkspaceAnimationListener(Workspace workspace) {
        super();
        this.workspace = workspace;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Workspace.flags is static, so clearing the bit affects every Workspace instance, not
        // only this one.
        Workspace.flags &= ~0x100;
        workspace.toolbar.refresh();
        if (Launcher.isInTaskMode()) {
            workspace.refreshCurrentScreen();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    
}
