/*
 * Runnable that asks the widget search view to show the input method for its query field.
 */
package cn.belrotor.fmquicksearch.ui;

class DeferredUpdateRunnable implements Runnable {
    final WidgetSearchView searchView;

    DeferredUpdateRunnable(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void run() {
        searchView.showInputMethodForQuery();
    }
}
