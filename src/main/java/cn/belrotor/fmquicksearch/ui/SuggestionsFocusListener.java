/*
 * Handles focus changes on the suggestions list. When the list gains focus, the input method is
 * hidden, and the search view is then told the new focus state in either direction.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;
import cn.belrotor.launcher2.util.LogUtils;

class SuggestionsFocusListener implements android.view.View.OnFocusChangeListener {
    final WidgetSearchView searchView;

    SuggestionsFocusListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        LogUtils.logDebug("QSB.SearchView",
                "Suggestions focus change, now: " + flag);
        if (flag)
            searchView.hideInputMethod();
        searchView.onSuggestionsFocusChanged(flag);
    }
}
