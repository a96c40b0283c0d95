/*
 * Keeps a folder's info, its icon view and the CellLayout holding it, and passes all three to
 * Launcher.onFolderClosed once it is run.
 */
package cn.belrotor.launcher2;

import android.view.View;

/**
 * Run when an open folder has finished its closing animation.
 */
class FolderCloseRunnable implements Runnable {
    final Launcher launcher;
    final FolderInfo info;
    final View icon;
    final CellLayout layout;

    FolderCloseRunnable(Launcher launcher, FolderInfo info, View icon, CellLayout layout) {
        this.launcher = launcher;
        this.info = info;
        this.icon = icon;
        this.layout = layout;
    }

    @Override
    public void run() {
        launcher.onFolderClosed(info, icon, layout);
    }
}
