package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Desktop item for a built-in tool entry of the launcher.
 */
public class RalvotoToolItemInfo extends AtomItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(RalvotoToolItemInfo.class);

    RalvotoToolItemInfo() {
    }

    public RalvotoToolItemInfo(Intent intent) {
        super(intent);
    }

    public RalvotoToolItemInfo(ContentValues values) {
        super(values);
    }
}
