/*
 * Accepts LauncherAppWidgetInfo instances and their subclasses and rejects every other sample, the
 * same test as PlainItemsTypeFilter.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;

/**
 * Widgets.
 */
class WidgetTypeFilter implements TypeFilter {
    final ItemCache cache;

    WidgetTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof LauncherAppWidgetInfo;
    }
}
