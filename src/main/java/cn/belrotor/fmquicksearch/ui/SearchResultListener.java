/*
 * Callback interface reporting a result position when clicked or highlighted.
 */
package cn.belrotor.fmquicksearch.ui;

public abstract interface SearchResultListener {

    public abstract void onResultClicked(int position);

    public abstract void onResultHighlighted(int position);
}
