/*
 * Click handler for a suggestion's refine control that passes the suggestion's position to the
 * list adapter.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.View;
import android.widget.ListView;
import cn.belrotor.launcher2.util.LogUtils;

class RefineQueryClickListener implements android.view.View.OnClickListener {
    DefaultSuggestionView suggestionView;

    @Override
    public void onClick(View view) {
        LogUtils.logDebug("QSB.SuggestionView", "Clicked query refine");
        // The suggestion view's direct parent must be a ListView whose adapter is a
        // SuggestionsAdapter; otherwise a cast throws ClassCastException.
        ListView listview = (ListView) suggestionView.getParent();
        ((SuggestionsAdapter) listview.getAdapter()).onQueryRefineClicked(suggestionView.position);
    }
}
