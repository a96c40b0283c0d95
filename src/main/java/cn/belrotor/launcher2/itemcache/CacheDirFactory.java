/*
 * Picks where a named disk cache lives and passes system memory pressure on to the registered
 * BaseItemCache objects. getDiskCacheDir is static and needs no instance. register adds a cache to
 * a shared list, and the first time the list goes from empty to non-empty it subscribes this
 * object to the context's component callbacks. After that, onTrimMemory at TRIM_MEMORY_MODERATE or
 * above, or onLowMemory, calls clearCaches then startCaches on every listed cache. Both register
 * and onLowMemory hold the list's own monitor, so the list never changes while it is being walked.
 */
package cn.belrotor.launcher2.itemcache;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks the disk cache folders and empties the registered caches' memory when the system runs
 * low.
 */
public class CacheDirFactory implements ComponentCallbacks2 {
    /**
     * May be null; then register still records caches but never subscribes for memory callbacks,
     * so nothing reaches onLowMemory from the system.
     */
    private final Context context;
    /**
     * Registered caches in registration order, without duplicates; guarded by synchronizing on the
     * list itself.
     */
    private final ArrayList<BaseItemCache> caches = new ArrayList<BaseItemCache>();

    CacheDirFactory(Context context) {
        this.context = context;
    }

    /**
     * External cache folder when it is mounted and has room for size bytes, else the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName, int size) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
            // getExternalCacheDir can return null, and a folder with too little room is dropped.
            // For example, 5 MB usable against a size of 10 MB falls back to the internal cache
            // folder.
            if (dir != null && dir.getUsableSpace() < size) {
                dir = null;
            }
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Only builds the path; new File does not create the folder on disk.
        return new File(dir, uniqueName);
    }

    public void register(BaseItemCache cache) {
        synchronized (caches) {
            // The emptiness test makes the subscription happen once, on the first cache; later
            // calls only add to the list.
            if (caches.isEmpty() && context != null) {
                context.registerComponentCallbacks(this);
            }
            if (!caches.contains(cache)) {
                caches.add(cache);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Lower levels, such as TRIM_MEMORY_BACKGROUND, are ignored; MODERATE and COMPLETE are
        // treated like onLowMemory.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            onLowMemory();
        }
    }

    @Override
    public void onLowMemory() {
        synchronized (caches) {
            for (BaseItemCache cache : caches) {
                cache.clearCaches();
                cache.startCaches();
            }
        }
    }

    /**
     * Required by ComponentCallbacks2; configuration changes need no action here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
