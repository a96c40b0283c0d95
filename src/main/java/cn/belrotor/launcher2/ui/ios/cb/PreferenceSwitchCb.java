/*
 * Binds one settings switch row to one stored boolean. The row reads its state through
 * resolveValue, which falls back to the default when the key is absent, and writes it back through
 * onValueChanged. Both go through the shared SettingsHelper preferences.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingCallback;
import cn.belrotor.ioslikeui.SettingInfo;

/**
 * A switch row kept in one boolean of "home_settings".
 */
abstract class PreferenceSwitchCb implements SettingCallback {
    private final String key;
    private final boolean defaultValue;

    PreferenceSwitchCb(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object resolveValue(Context context, SettingInfo info) {
        return Boolean.valueOf(SettingsHelper.getInstance(context).getPreferences().getBoolean(key, defaultValue));
    }

    @Override
    public void onValueChanged(Context context, SettingInfo info, Object value) {
        // Only Boolean.TRUE stores true, so null or any other value stores false; commit writes to
        // disk before returning.
        SettingsHelper.getInstance(context).getPreferences().edit()
                .putBoolean(key, Boolean.TRUE.equals(value)).commit();
    }
}
