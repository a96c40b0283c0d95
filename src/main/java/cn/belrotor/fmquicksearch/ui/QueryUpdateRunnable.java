/*
 * Runnable that refreshes suggestions using the query the view holds when it runs, not when it was
 * posted.
 */
package cn.belrotor.fmquicksearch.ui;

class QueryUpdateRunnable implements Runnable {

    final WidgetSearchView searchView;

    QueryUpdateRunnable(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void run() {
        searchView.updateSuggestions(searchView.getQuery());
    }
}
