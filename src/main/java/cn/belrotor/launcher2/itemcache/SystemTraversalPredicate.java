/*
 * Matches items for which isFixed returns true and whose container is not -200; there is no
 * built-in or select-mode check.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * System apps that are not hidden.
 */
class SystemTraversalPredicate implements ItemPredicate {
    final ItemCache cache;

    SystemTraversalPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.isFixed() && item.getContainer() != -200L;
    }
}
