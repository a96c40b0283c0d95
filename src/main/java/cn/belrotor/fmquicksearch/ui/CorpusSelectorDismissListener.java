/*
 * Handles dismissal of the corpus selector dialog. It writes a debug log line and then tells the
 * widget search view through onCorpusSelectorDismissed, so the view can react once the selector
 * closes.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.DialogInterface;
import cn.belrotor.launcher2.util.LogUtils;

class CorpusSelectorDismissListener implements DialogInterface.OnDismissListener {
    final WidgetSearchView searchView;

    CorpusSelectorDismissListener(WidgetSearchView widgetsearchview) {
        searchView = widgetsearchview;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        LogUtils.logDebug("QSB.SearchView", "Corpus selector dismissed");
        searchView.onCorpusSelectorDismissed();
    }
}
