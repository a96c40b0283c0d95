/*
 * When a workspace layout animation ends, clears a flag, resets the folder state and lays out its
 * cells, and updates the toolbar layout. In task mode it also refreshes the current screen.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;

class WorkspaceLayoutAnimationListener implements Animation.AnimationListener {
    final Workspace workspace;

    WorkspaceLayoutAnimationListener(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // -257 equals ~256, so only bit 256 of the shared static flags is cleared and all other
        // bits stay.
        Workspace.flags &= -257;
        this.workspace.folder.clearFolderState();
        this.workspace.folder.relayoutCells();
        this.workspace.toolbar.updateLayout();
        if(Launcher.isInTaskMode()) {
            this.workspace.refreshCurrentScreen();
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
