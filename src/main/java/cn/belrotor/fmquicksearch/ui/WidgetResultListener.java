/*
 * Result listener that logs each click as a local search-result event before launching the
 * suggestion at that position. Highlights are forwarded to the search view's highlightSuggestion.
 */
package cn.belrotor.fmquicksearch.ui;

import cn.belrotor.launcher2.util.LogUtils;

class WidgetResultListener implements SearchResultListener {
    final WidgetSearchView searchView;

    WidgetResultListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onResultClicked(int position) {
        LogUtils.logDebug("event", "click_search_result: local");
        searchView.launchSuggestion(position);
    }

    @Override
    public void onResultHighlighted(int position) {
        searchView.highlightSuggestion(position);
    }
}
