package cn.belrotor.fmquicksearch.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Submits the query (IME action or enter key) as a result click on the first item.
 */
class QueryActionListener implements TextView.OnEditorActionListener {
    final WidgetSearchView searchView;

    QueryActionListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The enter key sends a down and an up event; only one submits.
        if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        searchView.submitListener.onResultClicked(0);
        return true;
    }
}
