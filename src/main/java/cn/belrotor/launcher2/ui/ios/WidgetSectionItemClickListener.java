/*
 * Item click handler for a settings section that reacts to one row key only.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingItem;

/**
 * The widget row of the task-view section opens the widget picker.
 */
class WidgetSectionItemClickListener implements AdapterView.OnItemClickListener {
    final IosLikeSettingActivity activity;

    WidgetSectionItemClickListener(IosLikeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Other rows are ignored, and the cast requires the adapter to hold SettingItem objects.
        if ("widget_info_name".equals(((SettingItem) parent.getItemAtPosition(position)).getKey())) {
            activity.pickTaskViewWidget();
        }
    }
}
