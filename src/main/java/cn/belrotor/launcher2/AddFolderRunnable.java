package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Saves a folder made from an intent, on the DB thread.
 */
class AddFolderRunnable implements Runnable {
    final LauncherModel model;
    final Context context;
    final ItemInfo info;

    AddFolderRunnable(LauncherModel model, Context context, ItemInfo info) {
        this.model = model;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        LauncherModel.insertItem(context, info, false);
    }
}
