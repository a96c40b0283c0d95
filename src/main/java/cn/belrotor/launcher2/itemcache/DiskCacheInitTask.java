package cn.belrotor.launcher2.itemcache;

import android.os.AsyncTask;

/**
 * Opens the disk cache off the main thread.
 */
class DiskCacheInitTask extends AsyncTask<Void, Void, Void> {
    private final BaseItemCache cache;

    DiskCacheInitTask(BaseItemCache cache) {
        this.cache = cache;
    }

    @Override
    protected Void doInBackground(Void... params) {
        cache.initDiskCache();
        return null;
    }
}
