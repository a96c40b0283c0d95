package cn.belrotor.ioslikeui.action;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.SettingInfo;

/**
 * Opens the row's screen like ActivityAction; the row's value comes from the provider.
 */
public class ActivityCallbackAction extends ActivityAction {
    private final ValueProvider provider;

    public ActivityCallbackAction(Intent intent, ValueProvider provider) {
        super(intent);
        this.provider = provider;
    }

    @Override
    public Object resolveValue(Context context, SettingInfo info) {
        return provider.getValue(context, info);
    }
}
