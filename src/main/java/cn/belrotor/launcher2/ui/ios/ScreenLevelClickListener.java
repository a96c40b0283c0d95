/*
 * Keeps a single-choice list of screen level rows in step with the stored preference.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingInfo;

/**
 * Screen level rows: 0 auto, 1 light, 2 dark, stored in "screen_level_style".
 */
class ScreenLevelClickListener implements AdapterView.OnItemClickListener {
    final AdvanceSettingsActivity activity;

    ScreenLevelClickListener(AdvanceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position itself is the stored value, so the rows must stay in the order auto,
        // light, dark.
        activity.screenLevelStyle = position;
        activity.prefs.edit().putInt("screen_level_style", position).commit();
        // Every row's check mark is set again so that only the tapped row is marked; refresh then
        // redraws the container.
        for (int i = 0; i < activity.screenLevelItems.size(); i++) {
            ((SettingInfo) activity.screenLevelItems.get(i)).setChecked(i == position);
        }
        activity.screenLevelContainer.refresh();
    }
}
