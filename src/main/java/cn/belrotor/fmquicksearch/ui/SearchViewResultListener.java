/*
 * Result listener that hands clicks to the search view's launchItem with index 0 and ignores
 * highlight events.
 */
package cn.belrotor.fmquicksearch.ui;

class SearchViewResultListener implements SearchResultListener {
    final SearchView searchView;

    SearchViewResultListener(SearchView searchview) {
        searchView = searchview;
    }

    @Override
    public void onResultClicked(int position) {
        searchView.launchItem(0);
    }

    @Override
    public void onResultHighlighted(int position) {}
}
