package cn.belrotor.launcher2;

/**
 * Run when the garden has finished its exit animation.
 */
class GardenExitRunnable implements Runnable {
    final Launcher launcher;

    GardenExitRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.onGardenClosed();
    }
}
