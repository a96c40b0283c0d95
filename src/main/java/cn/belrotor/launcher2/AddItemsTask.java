/*
 * Binds stored items through the model. Every getVisibleItems entry is cast to ShortcutInfo and
 * passed to bindShortcut. Then every getPlainItems entry is cast to LauncherAppWidgetInfo and
 * passed to bindAppWidget. An entry of another type throws ClassCastException.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class AddItemsTask implements Runnable{
    final LoaderTask loader;
    
    AddItemsTask(LoaderTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ArrayList<ItemInfo> items = loader.model.mDbHelper.getVisibleItems();
        for (ItemInfo item : items) {
            ShortcutInfo info = (ShortcutInfo) item;
            loader.model.bindShortcut(info);
        }
        
        items = loader.model.mDbHelper.getPlainItems();
        for (ItemInfo item : items) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) item;
            loader.model.bindAppWidget(info);
        }
    }
}
