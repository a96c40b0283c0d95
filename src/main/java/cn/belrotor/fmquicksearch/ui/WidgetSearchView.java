package cn.belrotor.fmquicksearch.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;

import cn.belrotor.launcher2.util.LogUtils;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Search box with the installed apps matching the query listed below it. A suggestion click
 * launches that app; submitting the query launches the first suggestion, or searches the web for
 * the query when no app matches.
 */
public class WidgetSearchView extends LinearLayout {
    EditText queryTextView;

    /** While true, query focus changes show the input method and reach onQueryFocusChanged. */
    boolean trackQueryFocus = true;

    boolean queryEmpty = true;

    /** While true, query edits refresh the suggestions. */
    boolean watchQueryText = true;

    final ListView suggestionsList;

    final SuggestionsAdapter adapter;

    final ImageView corpusIndicator;

    final View clearButton;

    final GlobalCorpus corpus;

    /** Result clicks on the suggestions. */
    SearchResultListener resultListener;

    /** Result click of the query itself (search key or IME action). */
    SearchResultListener submitListener;

    private Dialog corpusSelector;

    private final QueryUpdateRunnable queryUpdateRunnable;

    public WidgetSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.e_search_widget, this);
        queryTextView = (EditText) findViewById(R.id.e_query_text);
        suggestionsList = (ListView) findViewById(R.id.e_suggestions);
        corpusIndicator = (ImageView) findViewById(R.id.e_corpus_indicator);
        clearButton = findViewById(R.id.e_clear_query);
        corpus = new GlobalCorpus(context);
        adapter = new SuggestionsAdapter(context);
        queryUpdateRunnable = new QueryUpdateRunnable(this);
        resultListener = new WidgetResultListener(this);
        submitListener = new WidgetResetResultListener(this);

        corpusIndicator.setImageDrawable(corpus.getIcon());
        corpusIndicator.setOnClickListener(new CorpusSelectorClickListener(this));
        queryTextView.setHint(corpus.getLabel());
        queryTextView.addTextChangedListener(new QueryTextWatcher(this));
        queryTextView.setOnFocusChangeListener(new QueryFocusListener(this));
        queryTextView.setOnEditorActionListener(new QueryActionListener(this));
        clearButton.setOnClickListener(new ClearQueryClickListener(this));
        SuggestionClickDispatcher dispatcher = new SuggestionClickDispatcher(adapter, resultListener);
        adapter.clickListener = dispatcher;
        adapter.rowClickListener = dispatcher;
        adapter.queryListener = new WidgetQueryListener(this);
        suggestionsList.setItemsCanFocus(true);
        suggestionsList.setAdapter(adapter);
        suggestionsList.setOnFocusChangeListener(new SuggestionsFocusListener(this));
    }

    String getQuery() {
        return queryTextView.getText().toString();
    }

    /** Sets the query text without the deferred refresh; the caller updates the suggestions. */
    void setQueryText(String query) {
        watchQueryText = false;
        queryTextView.setText(query);
        queryTextView.setSelection(queryTextView.length());
        watchQueryText = true;
    }

    void updateSuggestions(String query) {
        adapter.updateSuggestions(query);
    }

    void onQueryTextChanged() {
        removeCallbacks(queryUpdateRunnable);
        postDelayed(queryUpdateRunnable, 100);
    }

    void onQueryEmptyChanged(boolean empty) {
        clearButton.setVisibility(empty ? GONE : VISIBLE);
    }

    void onQueryFocusChanged(boolean focused) {
        if (focused) {
            updateSuggestions(getQuery());
        }
    }

    void onSuggestionsFocusChanged(boolean focused) {
        // A press highlight left behind when the focus moves away is cleared.
        if (!focused && adapter.pressedHolder != null) {
            adapter.unhighlightHolder(adapter.pressedHolder);
        }
    }

    void showInputMethodForQuery() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(queryTextView, 0);
    }

    void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    void highlightSuggestion(int position) {
        suggestionsList.setSelection(position);
    }

    void launchSuggestion(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        Intent intent = adapter.getLaunchIntent(position);
        try {
            getContext().startActivity(intent);
            hideInputMethod();
        } catch (ActivityNotFoundException e) {
            LogUtils.logWarnWithThrowable("QSB.SearchView", "Can't launch " + intent, e);
        }
    }

    /** Launches the suggestion at position, or searches the web when there is none there. */
    void launchItem(int position) {
        // A refresh still waiting for the typing to pause is done now, so the items match the query.
        removeCallbacks(queryUpdateRunnable);
        queryUpdateRunnable.run();
        if (position < adapter.getCount()) {
            launchSuggestion(position);
            return;
        }
        String query = getQuery().trim();
        if (query.length() == 0) {
            return;
        }
        try {
            SearchView.startSearch(getContext(), query);
            hideInputMethod();
        } catch (UnsupportedEncodingException e) {
            LogUtils.logWarnWithThrowable("QSB.SearchView", "Can't search for " + query, e);
        }
    }

    /** Shows the corpus selector, or closes it when a corpus in it was chosen. */
    void onCorpusClicked() {
        if (corpusSelector == null) {
            corpusSelector = new Dialog(getContext());
            CorpusView item = corpus.createGridItemView(null);
            item.setCorpus(corpus);
            item.setOnClickListener(new CorpusSelectorClickListener(this));
            corpusSelector.setContentView(item);
            corpusSelector.setCanceledOnTouchOutside(true);
            corpusSelector.setOnDismissListener(new CorpusSelectorDismissListener(this));
        }
        if (corpusSelector.isShowing()) {
            corpusSelector.dismiss();
        } else {
            hideInputMethod();
            corpusSelector.show();
        }
    }

    void onCorpusSelectorDismissed() {
        queryTextView.requestFocus();
        // The input method can only show once the window has its focus back from the dialog.
        post(new DeferredUpdateRunnable(this));
    }
}
