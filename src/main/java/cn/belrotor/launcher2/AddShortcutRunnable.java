/*
 * When run, inserts the shortcut through the static LauncherModel.insertItem, passing along the
 * notify flag given at construction.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Saves a shortcut made from an intent, on the DB thread.
 */
class AddShortcutRunnable implements Runnable {
    final LauncherModel model;
    final Context context;
    final AtomItemInfo info;
    final boolean notify;

    AddShortcutRunnable(LauncherModel model, Context context, AtomItemInfo info, boolean notify) {
        this.model = model;
        this.context = context;
        this.info = info;
        this.notify = notify;
    }

    @Override
    public void run() {
        LauncherModel.insertItem(context, info, notify);
    }
}
