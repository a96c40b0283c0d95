package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Desktop item for a shortcut created by the launcher itself (search, gallery and similar).
 */
public class CustomShortcutInfo extends ShortcutInfo {

    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CustomShortcutInfo.class);

    CustomShortcutInfo() {
    }

    public CustomShortcutInfo(Intent intent) {
        super(intent);
    }

    public CustomShortcutInfo(ContentValues values) {
        super(values);
    }
}
