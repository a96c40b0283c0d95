/*
 * Admits only AtomItemInfo instances and their subclasses, by class alone; container, screen and
 * the stored cache play no part.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms, which may carry a dynamic icon.
 */
class DesktopItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    DesktopItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo;
    }
}
