package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * Counts quick taps on the about screen's bottom bar.
 */
class AboutBottomClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutBottomClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.countBuildInfoTap();
    }
}
