/*
 * Row callback that starts a copy of the given intent whenever the row's value changes, and shows
 * the row's stored value.
 */
package cn.belrotor.ioslikeui.action;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.SettingCallback;
import cn.belrotor.ioslikeui.SettingInfo;

/**
 * Opens the row's screen when the row is tapped.
 */
public class ActivityAction implements SettingCallback {
    protected final Intent intent;

    public ActivityAction(Intent intent) {
        this.intent = intent;
    }

    @Override
    public Object resolveValue(Context context, SettingInfo info) {
        return info.getValue();
    }

    @Override
    public void onValueChanged(Context context, SettingInfo info, Object value) {
        // The intent is copied so the added flag never alters the intent kept for later calls.
        Intent launch = new Intent(intent);
        // Starting an activity from a context that is not an activity requires the new-task flag.
        if (!(context instanceof android.app.Activity)) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launch);
    }
}
