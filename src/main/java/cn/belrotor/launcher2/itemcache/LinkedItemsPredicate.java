/*
 * Matches any item whose taskbar order is zero or more, so -1 fails and 0 passes.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Items that have a taskbar slot.
 */
class LinkedItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    LinkedItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.getTaskbarOrder() >= 0;
    }
}
