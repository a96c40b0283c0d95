package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;

/**
 * Items bound page by page: all but widgets, which are bound apart.
 */
class SystemItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    SystemItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return !(sample instanceof LauncherAppWidgetInfo);
    }
}
