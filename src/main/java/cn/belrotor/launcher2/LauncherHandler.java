package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.itemcache.ItemCache;

import java.util.ArrayList;

/**
 * The home screen's message handler, used by the loader, the item tracker and the settings
 * screens.
 */
class LauncherHandler extends Handler {
    /** obj: an ItemsCallback; the desktop items are laid out again in its order. */
    static final int MSG_SORT_ITEMS = 1;
    /** obj: an ItemInfo whose state changed; its views are redrawn. */
    static final int MSG_ITEM_CHANGED = 3;
    /** A backup has been restored; the launcher restarts once the restored rows are saved. */
    static final int MSG_RESTORE_DONE = 19;
    /** A backup is being restored under a theme: the item cache reloads its icons. */
    static final int MSG_RESTORE_THEME = 20;
    /** From the icon sort screen: arg1 0 sorts the desktop by name, 1 by install time, 2 by use. */
    static final int MSG_SORT_MODE = 30;
    /** From the icon sort screen: the backup file is loaded back into the desktop. */
    static final int MSG_RESTORE_BACKUP = 31;

    final Launcher launcher;

    LauncherHandler(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SORT_ITEMS:
                launcher.sortItems((ItemsCallback) msg.obj);
                break;
            case MSG_ITEM_CHANGED: {
                ArrayList<View> views = ((ItemInfo) msg.obj).getViews();
                if (views != null) {
                    for (View view : views) {
                        if (view instanceof BubbleTextView) {
                            ItemCache.getInstance(null).updateItemView((BubbleTextView) view, true);
                        }
                        view.invalidate();
                    }
                }
                break;
            }
            case MSG_RESTORE_DONE:
                // Queued behind the restored rows on the database thread.
                LauncherModel.dbHandler.post(new LauncherRestartTask(launcher));
                break;
            case MSG_RESTORE_THEME:
                ItemCache.getInstance(null).reload();
                break;
            case MSG_SORT_MODE:
                launcher.sortItems(msg.arg1 == 0 ? new AppNameComparator()
                        : msg.arg1 == 1 ? (ItemsCallback) new AppSortComparator(launcher) : new DistanceComparator(launcher));
                break;
            case MSG_RESTORE_BACKUP:
                launcher.getModel().restoreBackup(launcher);
                break;
            default:
                break;
        }
    }
}
