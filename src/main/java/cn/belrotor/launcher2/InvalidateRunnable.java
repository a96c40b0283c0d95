/*
 * Self-reposting redraw loop driven by two bits in the container's pendingUpdates. It reposts
 * itself every 25 ms until both bits are cleared.
 */
package cn.belrotor.launcher2;

class InvalidateRunnable implements Runnable {
    
    final WidgetGroupContainer container;
    
    InvalidateRunnable(WidgetGroupContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void run() {
        // Bit 2: redraw this container, bit 1: redraw the workspace
        if ((container.pendingUpdates & 2) != 0) {
            // Bit 2 stays set while the controller is showing but not active and a dragged view
            // exists. In that state the container keeps being redrawn on each tick.
            container.invalidate();
            if (!container.dragController.isShowing() || container.dragController.isActive()
                    || container.draggedView  == null) {
                container.pendingUpdates &= ~2;
            }
        }

        if ((container.pendingUpdates & 1) != 0) {
            container.workspace.invalidate();
            // The workspace bit is kept while the controller is active. Example: with
            // pendingUpdates = 3 and an inactive controller, both bits clear in one pass and
            // nothing is reposted.
            if (!container.dragController.isActive()) {
                container.pendingUpdates &= ~1;
            }
        }

        if (container.pendingUpdates != 0) {
            container.postDelayed(this, 25);
        }
    }
}
