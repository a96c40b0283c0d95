package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;

/**
 * Widget in the task view (read by TaskView); shows or hides the widget row of the settings
 * screen with it.
 */
public class TaskViewWidgetSwitchCb extends PreferenceSwitchCb {
    public TaskViewWidgetSwitchCb() {
        super("taskview_widget_switch", false);
    }

    @Override
    public void onValueChanged(Context context, SettingInfo info, Object value) {
        super.onValueChanged(context, info, value);
        if (context instanceof IosLikeSettingActivity) {
            ((IosLikeSettingActivity) context).setTaskViewWidgetVisible(Boolean.TRUE.equals(value));
        }
    }
}
