/*
 * Admits AtomItemInfo and its subclasses and rejects folders and other classes unless they extend
 * it; accept ignores the cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms, which can be hidden.
 */
class HiddenItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    HiddenItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo;
    }
}
