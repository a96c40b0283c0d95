/*
 * Scrolls the scroll container to its drag target. The target is read when this runs, not when it
 * is created, and a null target is skipped.
 */
package cn.belrotor.launcher2;

class ScrollClearRunnable implements Runnable {
    
    final WidgetScrollContainer container;
    
    ScrollClearRunnable(WidgetScrollContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void run() {
        if (container.dragTarget != null) {
            container.scrollToWidget(container.dragTarget);
        }
    }
    
}
