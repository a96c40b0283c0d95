/*
 * When run, this acts only if the container still allows drops. It clears the controller's
 * animating bit, disables workspace dragging and makes the stored view the dragged view. It then
 * starts a drag unless the controller is locked.
 */
package cn.belrotor.launcher2;

import android.view.View;

class DropCompleteRunnable implements Runnable{

    final WidgetGroupContainer container;
    final View view, target;
    
    DropCompleteRunnable(WidgetGroupContainer container, View view) {
        super();
        this.container = container;
        this.view = view;
        // target always refers to the same view as view.
        this.target = this.view;
    }

    @Override
    public void run() {
        if (container.dropAllowed) {
            // -3 is ~2, so the AND clears only bit 2, the bit that isAnimating reads.
            container.dragController.removeFlags(-3);
            container.workspace.setDragEnabled(false);
            container.setDraggedView(target);
            
            if (!container.dragController.isLocked()) {
                container.beginDrag();
            }
        }
    }
}
