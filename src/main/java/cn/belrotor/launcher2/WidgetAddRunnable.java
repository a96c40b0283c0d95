/*
 * Deferred action that calls scrollToWidget on the scroll container with the view given at
 * construction.
 */
package cn.belrotor.launcher2;

import android.view.View;

class WidgetAddRunnable implements Runnable {
    
    final WidgetScrollContainer container;
    final View view;
    
    WidgetAddRunnable(WidgetScrollContainer container, View view) {
        super();
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        container.scrollToWidget(view);
    }
    
}
