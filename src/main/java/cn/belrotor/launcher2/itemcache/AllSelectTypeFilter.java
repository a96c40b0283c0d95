/*
 * Accepts a sample only when it is an AtomItemInfo or a subclass. Null and other item classes fail
 * the instanceof test.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms.
 */
class AllSelectTypeFilter implements TypeFilter {
    final ItemCache cache;

    AllSelectTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo;
    }
}
