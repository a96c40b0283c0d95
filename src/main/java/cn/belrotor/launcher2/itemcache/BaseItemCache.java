package cn.belrotor.launcher2.itemcache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ListenableBitmapDrawable;

/**
 * Icon drawables of desktop items: a memory cache keyed by getItemKey, background loading through
 * loadItemIcon with a pending drawable shown meanwhile, named bitmaps (defaults) and the disk cache
 * hooks of the subclass.
 */
public abstract class BaseItemCache {
    /** Drawables on screen (retain count > 0); eviction from the memory cache keeps them here. */
    private static final WeakHashMap<Drawable, Integer> retained = new WeakHashMap<Drawable, Integer>();
    /** Drawables made outside the cache by createIconDrawable. */
    private static final WeakHashMap<Drawable, Boolean> customDrawables = new WeakHashMap<Drawable, Boolean>();

    protected final LauncherApplication application;
    /** Named bitmaps such as the default app and folder icons. */
    protected final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private LruCache<String, ListenableBitmapDrawable> memoryCache;
    private final HashMap<String, ListenableBitmapDrawable> evictedInUse = new HashMap<String, ListenableBitmapDrawable>();
    private final HashMap<ItemInfo, ItemIconTask> tasks = new HashMap<ItemInfo, ItemIconTask>();
    private CacheDirFactory cacheDirFactory;
    private boolean loadingPaused = false;
    private final Object pauseLock = new Object();

    protected BaseItemCache(LauncherApplication application) {
        this.application = application;
        this.cacheDirFactory = new CacheDirFactory(application);
    }

    /**
     * Sets up the memory cache from the given settings and opens the disk cache off the main
     * thread.
     */
    public void addThumbnailCache(ThumbnailCache thumbnailCache) {
        int size = thumbnailCache.getMemorySize();
        memoryCache = new LruCache<String, ListenableBitmapDrawable>(size) {
            @Override
            protected int sizeOf(String key, ListenableBitmapDrawable value) {
                Bitmap b = value.getBitmap();
                return b != null ? Math.max(1, b.getByteCount() / 1024) : 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, ListenableBitmapDrawable oldValue,
                    ListenableBitmapDrawable newValue) {
                if (evicted && isRetained(oldValue)) {
                    synchronized (evictedInUse) {
                        evictedInUse.put(key, oldValue);
                    }
                }
            }
        };
        new DiskCacheInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public CacheDirFactory getCacheDirFactory() {
        return cacheDirFactory;
    }

    private ListenableBitmapDrawable getCachedDrawable(String key) {
        if (key == null) {
            return null;
        }
        ListenableBitmapDrawable d = memoryCache != null ? memoryCache.get(key) : null;
        if (d == null) {
            synchronized (evictedInUse) {
                d = evictedInUse.remove(key);
            }
            if (d != null && memoryCache != null) {
                memoryCache.put(key, d);
            }
        }
        return d;
    }

    private void putDrawable(String key, ListenableBitmapDrawable d) {
        if (key != null && d != null && memoryCache != null) {
            memoryCache.put(key, d);
        }
    }

    /**
     * The item's drawable, loaded at once on this thread when not cached; null when no icon.
     */
    public ListenableBitmapDrawable getItemDrawable(ItemInfo item) {
        if (item == null) {
            return null;
        }
        String key = getItemKey(item);
        ListenableBitmapDrawable d = getCachedDrawable(key);
        if (d == null) {
            Bitmap bitmap = loadItemIcon(item);
            if (bitmap != null) {
                d = new ListenableBitmapDrawable(bitmap);
                putDrawable(key, d);
            }
        }
        return d;
    }

    /**
     * Shows the cached drawable, or starts a background load and shows a pending drawable (the
     * item class's default icon) until it ends. force reloads a cached item.
     */
    public ListenableBitmapDrawable loadItemDrawable(ItemInfo item, BubbleTextView view, boolean force) {
        if (item == null) {
            return null;
        }
        String key = getItemKey(item);
        ListenableBitmapDrawable d = force ? null : getCachedDrawable(key);
        if (d != null) {
            applyDrawable(d, item, view);
            return d;
        }
        synchronized (tasks) {
            ItemIconTask running = tasks.get(item);
            if (running != null && !force) {
                running.setView(view);
                return null;
            }
            if (running != null) {
                running.cancel(false);
            }
            ItemIconTask task = new ItemIconTask(this, item, view);
            tasks.put(item, task);
            Bitmap placeholder = getCachedBitmap(item.getClass().getName());
            if (placeholder != null && view != null) {
                applyDrawable(new PendingBitmapDrawable(placeholder), item, view);
            }
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        return null;
    }

    /**
     * Background part of a load: waits while loading is paused, then makes the bitmap.
     */
    final Bitmap loadInBackground(ItemIconTask task, ItemInfo item) {
        synchronized (pauseLock) {
            while (loadingPaused && !task.isCancelled()) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        return task.isCancelled() ? null : loadItemIcon(item);
    }

    /**
     * Main-thread end of a load: caches the drawable, shows it and reports it.
     */
    final void onLoaded(ItemIconTask task, ItemInfo item, BubbleTextView view, Bitmap bitmap) {
        synchronized (tasks) {
            if (tasks.get(item) == task) {
                tasks.remove(item);
            }
        }
        if (task.isCancelled() || bitmap == null) {
            return;
        }
        ListenableBitmapDrawable d = new ListenableBitmapDrawable(bitmap);
        putDrawable(getItemKey(item), d);
        applyDrawable(d, item, view);
        setDrawable(d);
    }

    public void invalidateItem(ItemInfo item) {
        String key = getItemKey(item);
        if (key == null) {
            return;
        }
        if (memoryCache != null) {
            memoryCache.remove(key);
        }
        synchronized (evictedInUse) {
            evictedInUse.remove(key);
        }
    }

    public void cancelWork(ItemInfo item) {
        synchronized (tasks) {
            ItemIconTask task = tasks.remove(item);
            if (task != null) {
                task.cancel(false);
            }
        }
    }

    public boolean isItemCached(ItemInfo item) {
        String key = getItemKey(item);
        return key != null && memoryCache != null && memoryCache.get(key) != null;
    }

    public void setDisplayed(ListenableBitmapDrawable drawable, boolean displayed) {
        setDrawableRetained(drawable, displayed);
    }

    /**
     * Counts the users of a drawable; a drawable in use outlives its eviction from the memory
     * cache.
     */
    public static void setDrawableRetained(Drawable drawable, boolean retain) {
        if (drawable == null) {
            return;
        }
        synchronized (retained) {
            Integer count = retained.get(drawable);
            int n = (count != null ? count : 0) + (retain ? 1 : -1);
            if (n > 0) {
                retained.put(drawable, n);
            } else {
                retained.remove(drawable);
            }
        }
    }

    static boolean isRetained(Drawable drawable) {
        synchronized (retained) {
            return retained.containsKey(drawable);
        }
    }

    /**
     * A drawable for a bitmap made outside the cache (folder previews, fitted icons).
     */
    public ListenableBitmapDrawable createIconDrawable(Bitmap bitmap) {
        ListenableBitmapDrawable d = new ListenableBitmapDrawable(bitmap);
        synchronized (customDrawables) {
            customDrawables.put(d, Boolean.TRUE);
        }
        return d;
    }

    public static boolean isCustomDrawable(Drawable drawable) {
        synchronized (customDrawables) {
            return drawable != null && customDrawables.containsKey(drawable);
        }
    }

    /**
     * The bitmap scaled to exactly width x height; the same bitmap when it already has that size.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            synchronized (bitmaps) {
                bitmaps.put(key, bitmap);
            }
        }
    }

    /**
     * Stops the loads, empties the memory cache and closes the disk cache.
     */
    public void clearCaches() {
        synchronized (tasks) {
            for (Iterator<ItemIconTask> i = tasks.values().iterator(); i.hasNext();) {
                i.next().cancel(false);
            }
            tasks.clear();
        }
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        synchronized (evictedInUse) {
            evictedInUse.clear();
        }
        closeDiskCache();
    }

    /**
     * Opens the caches again after clearCaches and lets loads run.
     */
    public void startCaches() {
        initDiskCache();
        setLoadingPaused(false);
    }

    public void setLoadingPaused(boolean paused) {
        synchronized (pauseLock) {
            loadingPaused = paused;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    protected void initDiskCache() {
    }

    protected void closeDiskCache() {
    }

    protected void flushDiskCache() {
    }

    public void resetDiskCache() {
    }

    public Bitmap getCachedBitmap(String key) {
        synchronized (bitmaps) {
            return key != null ? bitmaps.get(key) : null;
        }
    }

    /**
     * Told of every drawable that finished loading.
     */
    public void setDrawable(ListenableBitmapDrawable drawable) {
    }

    protected void applyDrawable(ListenableBitmapDrawable drawable, ItemInfo item, BubbleTextView view) {
        if (view != null && drawable != null) {
            view.setBitmapDrawable(drawable);
        }
    }

    public abstract Bitmap loadItemIcon(ItemInfo item);

    protected abstract String getItemKey(ItemInfo item);
}
