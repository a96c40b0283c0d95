package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Saves an item at the given place, on the DB thread: a new item gets its row, a stored one (it has
 * an id) moves there.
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
        if (item.getItemId() >= 0) {
            LauncherModel.updateItemPosition(context, item, container, screen, cellX);
        } else {
            LauncherModel.insertItem(context, item, false);
        }
    }
}
