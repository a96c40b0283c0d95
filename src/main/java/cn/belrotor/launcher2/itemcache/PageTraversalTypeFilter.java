/*
 * Admits AtomItemInfo instances and subclasses only, so folders are rejected; accept ignores the
 * stored cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms.
 */
class PageTraversalTypeFilter implements TypeFilter {
    final ItemCache cache;

    PageTraversalTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo;
    }
}
