/*
 * Admits AtomItemInfo and its subclasses and rejects folders, widgets and other classes unless
 * they extend AtomItemInfo; accept ignores the cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms, which point at installed apps.
 */
class TempItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    TempItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo;
    }
}
