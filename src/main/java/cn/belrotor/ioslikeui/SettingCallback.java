/*
 * Lets a setting item fetch its value and react to changes.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;

public interface SettingCallback {
    public Object resolveValue(Context context, SettingInfo info);
    public void onValueChanged(Context context, SettingInfo info, Object value);
}
