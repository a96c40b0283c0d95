package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Saves an item at the given place, on the DB thread.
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
        // An item already saved is moved in its row; only a new one gets a row.
        if (item.getItemId() != -1L) {
            LauncherModel.updateItemPosition(context, item, container, screen, cellX);
            return;
        }
        LauncherModel.insertItem(context, item, false);
    }
}
