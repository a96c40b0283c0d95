/*
 * Removes the container's current dragged view from the workspace when run. A widget host view
 * goes through removeWidget and a BubbleTextView through removeItemView.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;

class PendingDragRunnable implements Runnable {
    
    final WidgetGroupContainer container;
    
    PendingDragRunnable(WidgetGroupContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void run() {
        // Any other view type is left in place and stays set as the dragged view.
        if (container.draggedView  != null) {
            if (container.draggedView  instanceof AppWidgetHostView) {
                AppWidgetHostView hostView = (AppWidgetHostView) container.draggedView ;
                // The dragged view is cleared on the container before the workspace removes it, in
                // both branches.
                container.setDraggedView(null);
                container.workspace.removeWidget(hostView);
            }else if(container.draggedView  instanceof BubbleTextView){
                BubbleTextView bubbleTextView = (BubbleTextView) container.draggedView ;
                container.setDraggedView(null);
                container.workspace.removeItemView(bubbleTextView);
            }
        }
    }
    
}
