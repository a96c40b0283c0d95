package cn.belrotor.fmquicksearch.ui;

/**
 * Receives a click on the suggestion at index in one of the adapter's suggestion lists.
 */
interface SuggestionClickListener {

    void onSuggestionClicked(AppSuggestions suggestions, int index);
}
