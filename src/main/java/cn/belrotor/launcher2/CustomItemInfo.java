package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Desktop item for a launcher-defined special entry matched by the custom item filters.
 */
public class CustomItemInfo extends AtomItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CustomItemInfo.class);

    CustomItemInfo() {
    }

    public CustomItemInfo(Intent intent) {
        super(intent);
    }

    public CustomItemInfo(ContentValues values) {
        super(values);
    }
}
