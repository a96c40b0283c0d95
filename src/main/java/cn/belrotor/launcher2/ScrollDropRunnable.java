/*
 * Counterpart of the group container's drop action for the scroll container, gated on
 * interceptEnabled. It clears the animating bit, disables workspace dragging, sets the view as
 * drag view and starts a drag unless the controller is locked.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ScrollDropRunnable implements Runnable {
        
    final WidgetScrollContainer container;
    final View view, target;
    
    ScrollDropRunnable(WidgetScrollContainer container, View view) {
        super();
        this.container = container;
        this.view = view;
        // target and view always hold the same view.
        this.target = this.view;
    }

    @Override
    public void run() {
        if (container.interceptEnabled) {
            // -3 equals ~2, so only the animating bit is cleared.
            container.dragController.removeFlags(-3);
            container.workspace.setDragEnabled(false);
            
            container.setDragView(target);

            if (!container.dragController.isLocked()) {
                container.beginDrag();
            }
        }
    }
}
