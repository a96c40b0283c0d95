/*
 * When run, puts the taskbar into task mode unless the launcher is already in it.
 */
package cn.belrotor.launcher2;

class ScrollIdleRunnable implements Runnable {
    final TaskScroller scroller;

    ScrollIdleRunnable(TaskScroller scroller2) {
        scroller = scroller2;
    }

    public void run() {
        if (!Launcher.isInTaskMode()) {
            scroller.taskbar.enterTaskMode();
        }
    }
}
