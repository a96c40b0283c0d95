/*
 * Watches the query text. It tells the search view only when the query flips between empty and
 * non-empty, and reports every edit while text watching is on.
 */
package cn.belrotor.fmquicksearch.ui;

import android.text.Editable;
import android.text.TextWatcher;

class QueryTextWatcher implements TextWatcher {
    final WidgetSearchView searchView;

    QueryTextWatcher(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean flag_empty;
        boolean flag_changed;
        if (editable.length() == 0) {
            flag_empty = true;
        } else {
            flag_empty = false;
        }
        // queryEmpty caches the last state. For example, typing "a" into an empty field flips true
        // to false and notifies once. Typing "b" next changes nothing here.
        if (flag_empty != searchView.queryEmpty) {
            flag_changed = true;
        } else {
            flag_changed = false;
        }
        if (flag_changed) {
            searchView.queryEmpty = flag_empty;
            searchView.onQueryEmptyChanged(flag_empty);
        }
        // This runs whether or not emptiness changed, so it fires once per edit.
        if (searchView.watchQueryText)
            searchView.onQueryTextChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }
}
