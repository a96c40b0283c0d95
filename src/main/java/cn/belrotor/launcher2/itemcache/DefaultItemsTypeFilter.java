/*
 * Class test that admits AtomItemInfo and its subclasses and rejects every other ItemInfo; accept
 * never reads the stored cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms, whose system-component icons come from the theme.
 */
class DefaultItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    DefaultItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo;
    }
}
