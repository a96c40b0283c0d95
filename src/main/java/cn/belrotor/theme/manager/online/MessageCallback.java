package cn.belrotor.theme.manager.online;

import android.os.Handler;
import android.os.Message;

/**
 * Messages of the theme app list: loaded items, a changed item, and package added (8; the list is
 * loaded again for a new theme) or removed (9) from AppInstalledReceiver.
 */
public class MessageCallback implements Handler.Callback {
    static final int MSG_ADD_ITEMS = 1;
    static final int MSG_ADD_ITEM = 2;
    static final int MSG_UPDATE_ITEM = 3;

    private final AppListActivity activity;

    public MessageCallback(AppListActivity activity) {
        this.activity = activity;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_ADD_ITEMS:
            activity.addItems(msg.obj, true, 0);
            return true;
        case MSG_ADD_ITEM:
            activity.addOrUpdateItem(msg.obj, true);
            return true;
        case MSG_UPDATE_ITEM:
            activity.updateItem(msg.obj);
            return true;
        case 8:
            activity.onPackageChanged(msg.obj);
            activity.startLoadTask();
            return true;
        case 9:
            activity.onPackageChanged(msg.obj);
            return true;
        }
        return false;
    }
}
