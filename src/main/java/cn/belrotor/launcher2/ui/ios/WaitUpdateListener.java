/*
 * Click handler with an empty onClick; closing the dialog happens outside this listener.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * "Later": the dialog just closes.
 */
class WaitUpdateListener implements View.OnClickListener {
    final AboutUsActivity activity;

    WaitUpdateListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
