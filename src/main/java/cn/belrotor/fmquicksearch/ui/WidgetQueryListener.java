/*
 * Handles a submitted query. It writes the text into the widget search view and refreshes
 * suggestions, then focuses the query field and shows the input method.
 */
package cn.belrotor.fmquicksearch.ui;

import cn.belrotor.fmquicksearch.SearchQueryListener;

class WidgetQueryListener implements SearchQueryListener {

    final WidgetSearchView searchView;

    WidgetQueryListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onQuerySubmitted(String s) {
        // The text must be set first, because getQuery on the next line reads the updated query.
        searchView.setQueryText(s);
        searchView.updateSuggestions(searchView.getQuery());
        searchView.queryTextView.requestFocus();
        searchView.showInputMethodForQuery();
    }
}
