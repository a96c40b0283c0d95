/*
 * Click handler that only calls the hide-apps activity's unhideAllAfterPassword and does nothing
 * itself.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class UnhideAllAppsListener implements View.OnClickListener {
    final HideAppSettingActivity activity;

    UnhideAllAppsListener(HideAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unhideAllAfterPassword();
    }
}
