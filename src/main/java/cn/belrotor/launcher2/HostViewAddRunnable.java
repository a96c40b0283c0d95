/*
 * Deferred action that calls scrollToWidget with the host view fixed at construction, on the
 * scroll container.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;

class HostViewAddRunnable implements Runnable {
    
    final WidgetScrollContainer container;
    final AppWidgetHostView view;
    
    HostViewAddRunnable(WidgetScrollContainer container, AppWidgetHostView view) {
        super();
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        container.scrollToWidget(view);
    }
    
}
