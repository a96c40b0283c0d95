/*
 * Accepts LauncherAppWidgetInfo instances and their subclasses and nothing else; accept decides by
 * class and does not touch the cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;

/**
 * Widgets, which are bound without an icon.
 */
class PlainItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    PlainItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof LauncherAppWidgetInfo;
    }
}
