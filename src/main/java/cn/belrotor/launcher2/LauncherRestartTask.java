package cn.belrotor.launcher2;

/**
 * Restarts the launcher after the database work queued before it: run first on the database
 * thread, it hands itself to the main thread, where it restarts.
 */
class LauncherRestartTask implements Runnable {
    final Launcher launcher;
    private boolean onMainThread;

    LauncherRestartTask(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        if (!onMainThread) {
            onMainThread = true;
            launcher.getHandler().post(this);
        } else {
            launcher.restartLauncher();
        }
    }
}
