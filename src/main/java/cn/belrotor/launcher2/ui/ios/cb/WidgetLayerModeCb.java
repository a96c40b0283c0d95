package cn.belrotor.launcher2.ui.ios.cb;

import android.app.AlertDialog;
import android.content.Context;

import cn.belrotor.ioslikeui.SettingCallback;
import cn.belrotor.ioslikeui.SettingInfo;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * The widget page row: a tap offers the four modes of "widget_layer_mode" (0 and 1 layered pages,
 * 2 one scrolling page, 3 none).
 */
public class WidgetLayerModeCb implements SettingCallback {
    @Override
    public Object resolveValue(Context context, SettingInfo info) {
        return Integer.valueOf(SettingsHelper.getInstance(context).getPreferences().getInt("widget_layer_mode", 3));
    }

    @Override
    public void onValueChanged(Context context, SettingInfo info, Object value) {
        new AlertDialog.Builder(context).setTitle(R.string.widget_page_mode)
                .setItems(R.array.widget_page_modes, new WidgetLayerModeChoiceListener(context, info))
                .setNegativeButton(R.string.cancel, null).show();
    }
}
