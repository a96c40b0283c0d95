/*
 * Wraps one icon load in an AsyncTask. doInBackground hands this task and the item to the cache's
 * loadInBackground. onPostExecute passes the bitmap, the item and the current view to onLoaded.
 */
package cn.belrotor.launcher2.itemcache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Loads one item's icon off the main thread for BaseItemCache.
 */
class ItemIconTask extends AsyncTask<Void, Void, Bitmap> {
    private final BaseItemCache cache;
    private final ItemInfo item;
    /**
     * Volatile because setView may replace it while the background load runs; onPostExecute reads
     * the latest value.
     */
    private volatile BubbleTextView view;

    ItemIconTask(BaseItemCache cache, ItemInfo item, BubbleTextView view) {
        this.cache = cache;
        this.item = item;
        this.view = view;
    }

    /**
     * A null argument is ignored, so the earlier target stays in place.
     */
    void setView(BubbleTextView view) {
        if (view != null) {
            this.view = view;
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return cache.loadInBackground(this, item);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        cache.onLoaded(this, item, view, bitmap);
    }
}
