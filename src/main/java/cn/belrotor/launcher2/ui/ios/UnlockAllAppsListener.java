/*
 * Click handler that only calls the hide-apps activity's unlockAllAfterPassword and does nothing
 * itself.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class UnlockAllAppsListener implements View.OnClickListener {
    final HideAppSettingActivity activity;

    UnlockAllAppsListener(HideAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unlockAllAfterPassword();
    }
}
