package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Turns a touch click in one of the adapter's lists, or a key click on a row, into a result click
 * at the adapter position.
 */
class SuggestionClickDispatcher implements SuggestionClickListener, View.OnClickListener {
    final SuggestionsAdapter adapter;

    final SearchResultListener resultListener;

    SuggestionClickDispatcher(SuggestionsAdapter suggestionsadapter, SearchResultListener listener) {
        adapter = suggestionsadapter;
        resultListener = listener;
    }

    @Override
    public void onSuggestionClicked(AppSuggestions suggestions, int index) {
        if (suggestions == adapter.secondarySuggestions) {
            index += adapter.primarySuggestions.getCount();
        }
        resultListener.onResultClicked(index);
    }

    @Override
    public void onClick(View view) {
        resultListener.onResultClicked(((DefaultSuggestionView) view).position);
    }
}
