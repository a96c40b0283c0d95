package cn.belrotor.launcher2.itemcache;

import android.content.Context;

/**
 * Settings of an item cache: its name and the share of the heap its memory cache may use.
 */
public class ThumbnailCache {
    final String name;
    private float memorySizePercent = 0.1f;

    public ThumbnailCache(Context context, String name) {
        this.name = name;
    }

    /**
     * Share of the maximum heap, from 0.01 to 0.8.
     */
    public void setMemorySizePercent(float percent) {
        if (percent < 0.01f || percent > 0.8f) {
            throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
        }
        memorySizePercent = percent;
    }

    /**
     * Memory cache size in kilobytes.
     */
    int getMemorySize() {
        return Math.round(memorySizePercent * Runtime.getRuntime().maxMemory() / 1024);
    }
}
