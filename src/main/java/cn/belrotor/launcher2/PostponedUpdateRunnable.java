package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Later write for an item that may not be saved yet: an unsaved item is inserted first, then the
 * given columns are written to its row.
 */
class PostponedUpdateRunnable implements Runnable {
    final LauncherModel model;
    final ItemInfo info;
    final ContentValues values;
    final ItemInfo target;

    PostponedUpdateRunnable(LauncherModel model, ItemInfo info, ContentValues values, ItemInfo target) {
        this.model = model;
        this.info = info;
        this.values = values;
        this.target = target;
    }

    @Override
    public void run() {
        if (target.getItemId() == -1L) {
            LauncherModel.insertItem(LauncherModel.application, target, false);
        }
        if (target.getItemId() != -1L) {
            ContentResolver cr = LauncherModel.application.getContentResolver();
            Uri uri = FavoritesContract.buildItemUri(target.getItemId(), false);
            cr.update(uri, values, null, null);
        }
    }
}
