/*
 * Clears the widget search view's query when clicked, by setting its query text view to an empty
 * string.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;

class ClearQueryClickListener implements android.view.View.OnClickListener {
    final WidgetSearchView searchView;

    ClearQueryClickListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onClick(View view) {
        searchView.queryTextView.setText("");
    }
}
