/*
 * Resets the launcher's drag mode, reached through the layout's container and its workspace. It
 * does nothing when the workspace has no launcher.
 */
package cn.belrotor.launcher2;

class PostLayoutTask implements Runnable {
    final WidgetGroupLayout layout;

    PostLayoutTask(WidgetGroupLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void run() {
        Launcher launcher = layout.container.getWorkspace().getLauncher();
        if (launcher != null) {
            launcher.resetDragMode();
        }
    }
}
