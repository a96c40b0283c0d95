/*
 * accept returns true for any sample, null included, so no item class is filtered out.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Every item class.
 */
class AllItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    AllItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return true;
    }
}
