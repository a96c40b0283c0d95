/*
 * Data-set observer that forwards each change notification to the search view's
 * onSuggestionsChanged.
 */
package cn.belrotor.fmquicksearch.ui;

import android.database.DataSetObserver;

class SearchViewDataObserver extends DataSetObserver {
    final SearchView searchView;

    SearchViewDataObserver(SearchView searchview) {
        super();
        searchView = searchview;
    }

    @Override
    public void onChanged() {
        searchView.onSuggestionsChanged();
    }
}
