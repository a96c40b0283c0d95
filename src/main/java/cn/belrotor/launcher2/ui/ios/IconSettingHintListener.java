package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * OK of the grid-change hint: saves the icon settings.
 */
class IconSettingHintListener implements View.OnClickListener {
    final FontAndIconSettings activity;

    IconSettingHintListener(FontAndIconSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyChanges();
    }
}
