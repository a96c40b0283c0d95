package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.ShortcutInfo;

/**
 * Items the launcher places itself: apps, dock and tool entries, custom items, folders (shortcuts and widgets are bound apart).
 */
class SystemItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    SystemItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return !(sample instanceof ShortcutInfo) && !(sample instanceof LauncherAppWidgetInfo);
    }
}
