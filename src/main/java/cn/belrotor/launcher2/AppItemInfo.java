package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import cn.belrotor.launcher2.itemcache.ItemCache;

/**
 * Desktop item for an installed application's launcher entry on the desktop.
 */
public class AppItemInfo extends AtomItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(AppItemInfo.class);

    AppItemInfo() {
    }

    public AppItemInfo(Intent intent) {
        super(intent);
    }

    public AppItemInfo(ContentValues values) {
        super(values);
    }

    /**
     * One of this app's shortcuts left the desktop: its drawable is rebuilt, since the app entry
     * shows that shortcut's state.
     */
    void onShortcutRemoved(Context context, long id) {
        ItemCache.getInstance(null).removeItem(this, false, true);
    }
}
