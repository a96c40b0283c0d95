package cn.belrotor.ioslikeui.action;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingInfo;

/**
 * Supplies the value shown by a type 2 row. This base gives the row's stored value.
 */
public class ValueProvider {
    public Object getValue(Context context, SettingInfo info) {
        return info.getValue();
    }
}
