/*
 * Result listener that hands clicks to launchItem with index 0 and ignores highlights.
 */
package cn.belrotor.fmquicksearch.ui;

class WidgetResetResultListener implements SearchResultListener {
    final WidgetSearchView searchView;

    WidgetResetResultListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onResultClicked(int position) {
        searchView.launchItem(0);
    }

    @Override
    public void onResultHighlighted(int position) {
    }
}
