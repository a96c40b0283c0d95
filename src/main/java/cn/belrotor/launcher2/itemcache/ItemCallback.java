/*
 * Contract the item cache calls back into. It covers loading icons by id or from a cursor column,
 * queued or delayed updates of an item's values, title and icon change notices, and asynchronous
 * deletion of an item.
 */
package cn.belrotor.launcher2.itemcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ListenableBitmapDrawable;

/**
 * Database and display side of the item cache; the model implements it.
 */
public interface ItemCallback {
    Bitmap loadIcon(long id);

    Bitmap decodeIcon(Cursor cursor, int iconIndex);

    void postUpdate(ItemInfo info, ContentValues values);

    void postUpdateDelayed(ItemInfo info, ContentValues values, long delay);

    void onTitleChanged(ItemInfo info, String title);

    void deleteItemAsync(Context context, ItemInfo info);

    void onIconChanged(ListenableBitmapDrawable drawable);
}
