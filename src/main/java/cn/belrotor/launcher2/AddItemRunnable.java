package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Inserts an item at the given place, on the DB thread.
 */
class AddItemRunnable implements Runnable {
    final Context context;
    final ItemInfo item;
    final long container;
    final int screen;
    final int cellX;

    AddItemRunnable(Context context, ItemInfo item, long container, int screen, int cellX) {
        this.context = context;
        this.item = item;
        this.container = container;
        this.screen = screen;
        this.cellX = cellX;
    }

    @Override
    public void run() {
        item.setContainer(container);
        item.setScreen(screen);
        item.setCellX(cellX);
        LauncherModel.insertItem(context, item, false);
    }
}
