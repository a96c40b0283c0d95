/*
 * Key handler for the search view. It offers key-down events to the suggestions at the current
 * selection. Any key the suggestions do not consume goes to the query field.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.KeyEvent;
import android.view.View;

class SearchViewKeyListener implements android.view.View.OnKeyListener {
    final SearchView searchView;

    SearchViewKeyListener(SearchView searchview) {
        searchView = searchview;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        // Key-up and other actions skip the suggestions and go straight to forwardKeyToQuery.
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int key_position = searchView.getSelectedPosition();

            if(searchView.onSuggestionKeyDown(key_position, keyCode, keyEvent)) {
                return true;
            }
        }

        // keys not consumed by the suggestions go to the query field
        return searchView.forwardKeyToQuery(keyCode, keyEvent);
    }
}
