package cn.belrotor.theme.manager.online;

import android.view.View;

import cn.belrotor.theme2.ThemeScanner;

/**
 * The list's action button: goes back to the default theme.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final AppListActivity activity;

    public ButtonClickListener(AppListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.applyTheme(activity, ThemeScanner.getBaseThemeId(activity), 0);
    }
}
