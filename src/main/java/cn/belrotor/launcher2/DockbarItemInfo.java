package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Desktop item for a fixed entry of the dock (toolbar) shortcuts.
 */
public class DockbarItemInfo extends AtomItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(DockbarItemInfo.class);

    DockbarItemInfo() {
    }

    public DockbarItemInfo(Intent intent) {
        super(intent);
    }

    public DockbarItemInfo(ContentValues values) {
        super(values);
    }
}
