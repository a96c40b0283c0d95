package cn.belrotor.launcher2;

/**
 * Drops the desktop's views on the main thread when the model is flushed from the loader thread.
 */
class DesktopResetRunnable implements Runnable {
    final Launcher launcher;

    DesktopResetRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.refreshDesktop();
    }
}
