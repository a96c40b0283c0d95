/*
 * Moves keyboard focus inside one suggestion row between the row itself and its second icon. It
 * returns true only when the focus move was accepted. Only key-down events are considered; other
 * actions return false at once.
 */
package cn.belrotor.fmquicksearch.ui;

import android.view.KeyEvent;
import android.view.View;
import cn.belrotor.launcher2.util.LogUtils;

class SuggestionKeyListener implements android.view.View.OnKeyListener {
    final DefaultSuggestionView suggestionView;

    SuggestionKeyListener(DefaultSuggestionView defaultsuggestionview) {
        suggestionView = defaultsuggestionview;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent) {
        boolean flag = false;
        if (keyevent.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        // DPAD right moves focus to the second icon, DPAD left moves it back
        if (i == KeyEvent.KEYCODE_DPAD_RIGHT && view != suggestionView.icon2) {
            // requestFocus returns false if icon2 cannot take focus. The key then counts as
            // unhandled and propagates.
            flag = suggestionView.icon2.requestFocus();
            LogUtils.logDebug("QSB.SuggestionView",
                    "onKey Icon2 accepted focus: " + flag);
        } else if (i == KeyEvent.KEYCODE_DPAD_LEFT && view == suggestionView.icon2) {
            flag = suggestionView.requestFocus();
            LogUtils.logDebug("QSB.SuggestionView",
                    "onKey SuggestionView accepted focus: " + flag);
        }
        // Any other key, or DPAD right when icon2 already has focus, leaves flag false, so the
        // event is not consumed.
        return flag;
    }
}
