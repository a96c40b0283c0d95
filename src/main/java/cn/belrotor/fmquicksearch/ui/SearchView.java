package cn.belrotor.fmquicksearch.ui;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;

import cn.belrotor.launcher2.util.LogUtils;

/**
 * Full search view: the search box with its suggestions, where keys pressed in the suggestion
 * list launch the selected app or go on to the query field.
 */
public class SearchView extends WidgetSearchView {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        submitListener = new SearchViewResultListener(this);
        suggestionsList.setOnKeyListener(new SearchViewKeyListener(this));
        adapter.registerDataSetObserver(new SearchViewDataObserver(this));
    }

    /** Starts a web search for the query. */
    public static void startSearch(Context context, String query)
            throws UnsupportedEncodingException {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logWarnWithThrowable("QSB.SearchView", "No web search activity", e);
        }
    }

    void onSuggestionsChanged() {
        suggestionsList.setVisibility(adapter.isEmpty() ? GONE : VISIBLE);
    }

    int getSelectedPosition() {
        return suggestionsList.getSelectedItemPosition();
    }

    boolean onSuggestionKeyDown(int position, int keyCode, KeyEvent event) {
        if (position == ListView.INVALID_POSITION) {
            return false;
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_SEARCH:
            launchSuggestion(position);
            return true;
        case KeyEvent.KEYCODE_DPAD_UP:
            // Up from the first row goes back to the query field.
            if (position == 0) {
                return queryTextView.requestFocus();
            }
            return false;
        default:
            return false;
        }
    }

    boolean forwardKeyToQuery(int keyCode, KeyEvent event) {
        // Typing keys reach the query field; navigation and system keys stay with the list.
        if (event.isSystem() || (keyCode >= KeyEvent.KEYCODE_DPAD_UP
                && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)) {
            return false;
        }
        if (!queryTextView.requestFocus()) {
            return false;
        }
        return queryTextView.dispatchKeyEvent(event);
    }
}
