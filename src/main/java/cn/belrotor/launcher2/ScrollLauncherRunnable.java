/*
 * Resets the launcher's drag mode, found through the layout's container and its workspace. It
 * skips the reset when no launcher is set.
 */
package cn.belrotor.launcher2;

class ScrollLauncherRunnable implements Runnable {
    
    /**
     * This field holds a WidgetScrollLayout, and its own container field leads to the workspace.
     */
    final WidgetScrollLayout container;
    
    ScrollLauncherRunnable(WidgetScrollLayout container) {
        super();
        this.container = container;
    }

    @Override
    public void run() {
        Launcher launcher = container.container.getWorkspace().getLauncher();
        if (launcher != null) {
            launcher.resetDragMode();
        }
    }
}
