/*
 * Removes the scroll container's drag target from the workspace when run. Widget host views go
 * through removeWidget and BubbleTextView items through removeItemView.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;

class PendingScrollRunnable implements Runnable {
    

    final WidgetScrollContainer container;
    
    PendingScrollRunnable(WidgetScrollContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void run() {
        // Targets of any other type are neither removed nor cleared. A null target makes the run
        // do nothing.
        if (container.dragTarget != null) {
            if (container.dragTarget instanceof AppWidgetHostView) {
                AppWidgetHostView hostView = (AppWidgetHostView) container.dragTarget;
                // The drag view is reset to null before the workspace removal, in both branches.
                container.setDragView(null);
                container.workspace.removeWidget(hostView);
            }else if(container.dragTarget instanceof BubbleTextView){
                BubbleTextView bubbleTextView = (BubbleTextView) container.dragTarget;
                container.setDragView(null);
                container.workspace.removeItemView(bubbleTextView);
            }
        }
    }
    
}
