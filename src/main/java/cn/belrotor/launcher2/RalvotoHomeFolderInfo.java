package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * The launcher's own home folder (intent action IntentActions.ACTION_HOME_FOLDER).
 */
public class RalvotoHomeFolderInfo extends FolderInfo {

    public RalvotoHomeFolderInfo(Intent intent) {
        super(intent);
    }

    public RalvotoHomeFolderInfo(ContentValues values) {
        super(values);
    }
}
