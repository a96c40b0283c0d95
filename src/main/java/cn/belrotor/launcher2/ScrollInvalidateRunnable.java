/*
 * Self-reposting 25 ms redraw loop driven by bits in the scroll container's layoutFlags. While a
 * drag is active, each tick also advances auto-scroll and checks the relayout deadline.
 */
package cn.belrotor.launcher2;

class ScrollInvalidateRunnable implements Runnable {
    
    final WidgetScrollContainer container;
    
    ScrollInvalidateRunnable(WidgetScrollContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void run() {
        // Bit 2: redraw this container, bit 1: redraw the workspace
        if ((container.layoutFlags & 2) != 0) {
            container.invalidate();
            // Bit 2 survives only while the controller shows without being active and a drag
            // target exists.
            if (!container.dragController.isShowing() || container.dragController.isActive()
                    || container.dragTarget == null) {
                container.layoutFlags &= ~2;
            }
        }

        if ((container.layoutFlags & 1) != 0) {
            container.workspace.invalidate();
            if (!container.dragController.isActive()) {
                container.layoutFlags &= ~1;
            } else {
                // While the controller is active, bit 1 stays set, so these two calls repeat about
                // every 25 ms until it is not.
                container.autoScrollStep();
                container.checkRelayoutDeadline();
            }
        }

        // The loop ends once both bits are clear. With layoutFlags 3 and an inactive controller,
        // one pass clears both and nothing is reposted.
        if (container.layoutFlags != 0) {
            container.postDelayed(this, 25);
        }
    }
    
}
