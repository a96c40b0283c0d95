/*
 * Persists the item's container, screen and cellX through LauncherModel.updateItemPosition,
 * reading them from info at run time, so it writes whatever info holds by then.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Writes an item's new screen, on the DB thread.
 */
class UpdateScreenRunnable implements Runnable {
    final LauncherModel model;
    final Context context;
    final ItemInfo info;

    UpdateScreenRunnable(LauncherModel model, Context context, ItemInfo info) {
        this.model = model;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        LauncherModel.updateItemPosition(context, info, info.getContainer(), info.getScreen(), info.getCellX());
    }
}
