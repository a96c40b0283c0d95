/*
 * Applies the given ContentValues to the item's stored row through the application content
 * resolver, with the row URI built from the item id.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;

/**
 * Writes some columns of a stored item, on the DB thread.
 */
class UpdateValuesRunnable implements Runnable {
    final LauncherModel model;
    final ItemInfo info;
    final ContentValues values;

    UpdateValuesRunnable(LauncherModel model, ItemInfo info, ContentValues values) {
        this.model = model;
        this.info = info;
        this.values = values;
    }

    @Override
    public void run() {
        // values is written as passed, so the caller decides which columns change; no selection
        // narrows the URI.
        LauncherModel.application.getContentResolver().update(
                FavoritesContract.buildItemUri(info.getItemId(), false), values, null, null);
    }
}
