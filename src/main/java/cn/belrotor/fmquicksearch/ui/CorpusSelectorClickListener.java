package cn.belrotor.fmquicksearch.ui;

import android.view.View;

/**
 * Click on the corpus indicator (opens the selector) or on a corpus in the selector (closes it).
 */
class CorpusSelectorClickListener implements View.OnClickListener {
    final WidgetSearchView searchView;

    CorpusSelectorClickListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onClick(View view) {
        searchView.onCorpusClicked();
    }
}
