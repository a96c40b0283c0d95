/*
 * Handles the backup and restore rows of the icon sort screen. Backup runs here and reports its
 * outcome as a toast. Restore only checks that a backup exists and leaves the loading to the
 * launcher.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.ItemDataBackup;
import cn.belrotor.launcher2.util.LockPatternUtils;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * "backup" writes the home screen layout to the backup file; "restore" asks the launcher to load
 * it back (message RESTORE_LAYOUT).
 */
class IconBackupItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Message code for a layout restore; the sort row sends code 30 through the same
     * sendToLauncher channel.
     */
    static final int RESTORE_LAYOUT = 31;
    /**
     * Export and the existence check share this name, so restore looks for the file that backup
     * wrote.
     */
    static final String BACKUP_NAME = "ralvoto_launcher_backup";
    final IconSortActivity activity;

    IconBackupItemClickListener(IconSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key = ((SettingItem) parent.getItemAtPosition(position)).getKey();
        if ("backup".equals(key)) {
            // Backup is refused with a toast when external storage is not mounted, before any
            // export is tried.
            if (!LockPatternUtils.isExternalStorageMounted()) {
                activity.showToast(R.string.backup_sd_error);
            } else if (ItemDataBackup.exportBackup(activity, BACKUP_NAME)) {
                activity.showToast(R.string.backup_prompt);
            } else {
                activity.showToast(R.string.backup_failed);
            }
        } else if ("restore".equals(key)) {
            // With no backup file present, only a hint toast appears and no message is sent.
            if (!ItemDataBackup.backupFileExists(BACKUP_NAME)) {
                activity.showToast(R.string.settings_restore_nobackup_tip);
            } else {
                // Message.obtain takes a message from the pool, and only its what field is set.
                Message msg = Message.obtain();
                msg.what = RESTORE_LAYOUT;
                activity.sendToLauncher(msg);
            }
        }
    }
}
