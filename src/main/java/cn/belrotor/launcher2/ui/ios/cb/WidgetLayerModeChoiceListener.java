package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.DialogInterface;

import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * A widget page mode picked: kept, shown on the row, and applied by a restart of the launcher,
 * which reads it as it starts.
 */
class WidgetLayerModeChoiceListener implements DialogInterface.OnClickListener {
    final Context context;
    final SettingInfo info;

    WidgetLayerModeChoiceListener(Context context, SettingInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsHelper.getInstance(context).getPreferences().edit().putInt("widget_layer_mode", which).commit();
        info.setSubtitle(context.getResources().getStringArray(R.array.widget_page_modes)[which]);
        Launcher launcher = ((LauncherApplication) context.getApplicationContext()).getLauncher();
        if (launcher != null) {
            launcher.restartWithIntent();
        }
    }
}
