/*
 * Click handler that passes a tap to the about activity's openMarket and keeps no state of its
 * own.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class NowUpdateListener implements View.OnClickListener {
    final AboutUsActivity activity;

    NowUpdateListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openMarket();
    }
}
