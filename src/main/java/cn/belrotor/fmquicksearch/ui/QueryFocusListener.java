/*
 * Reacts to focus changes on the query field. While focus tracking is on, gaining focus shows the
 * input method, and then the search view is told the new state either way.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;
import cn.belrotor.launcher2.util.LogUtils;

class QueryFocusListener implements View.OnFocusChangeListener {
    final WidgetSearchView searchView;

    QueryFocusListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        // This log runs before the trackQueryFocus check, so every focus change is logged even
        // when tracking is off.
        LogUtils.logDebug("QSB.SearchView",
                "Query focus change, now: " + flag);
        if (!searchView.trackQueryFocus)
            return;
        if (flag)
            searchView.showInputMethodForQuery();
        searchView.onQueryFocusChanged(flag);
    }
}
