/*
 * Data-set observer that forwards each change notification to the adapter's onDataSetChanged.
 */
package cn.belrotor.fmquicksearch.ui;

import android.database.DataSetObserver;

class SuggestionsDataObserver extends DataSetObserver {
    final SuggestionsAdapter adapter;


    SuggestionsDataObserver(SuggestionsAdapter suggestionsadapter) {
        super();
        adapter = suggestionsadapter;
    }

    @Override
    public void onChanged() {
        adapter.onDataSetChanged();
    }
}
