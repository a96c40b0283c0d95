package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;

/**
 * Items a backup can restore: all but widgets, whose ids belong to the widget host.
 */
class NonSystemItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    NonSystemItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return !(sample instanceof LauncherAppWidgetInfo);
    }
}
