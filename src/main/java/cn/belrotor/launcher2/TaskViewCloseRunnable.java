package cn.belrotor.launcher2;

/**
 * Run when the task switcher has finished closing.
 */
class TaskViewCloseRunnable implements Runnable {
    final Launcher launcher;

    TaskViewCloseRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.onTaskViewClosed();
    }
}
