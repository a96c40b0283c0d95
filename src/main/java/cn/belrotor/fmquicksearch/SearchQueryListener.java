package cn.belrotor.fmquicksearch;

/**
 * Receives a query text that should become the current query.
 */
public interface SearchQueryListener {

    void onQuerySubmitted(String query);
}
