package cn.belrotor.launcher2.ui.ios;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

/**
 * A sort row stores its key as the sort mode ("icon_sort") and asks the launcher to sort its
 * icons that way (message SORT_ICONS, mode in arg1).
 */
class IconSortItemClickListener implements AdapterView.OnItemClickListener {
    static final int SORT_ICONS = 30;
    final IconSortActivity activity;

    IconSortItemClickListener(IconSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String mode = ((SettingItem) parent.getItemAtPosition(position)).getKey();
        SettingsHelper.getInstance(activity).getPreferences().edit().putString("icon_sort", mode).commit();
        Message msg = Message.obtain();
        msg.what = SORT_ICONS;
        msg.arg1 = Integer.parseInt(mode);
        activity.sendToLauncher(msg);
    }
}
