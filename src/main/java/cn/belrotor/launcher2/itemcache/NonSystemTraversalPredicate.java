/*
 * Matches items for which isFixed returns false and whose container is anything but -200; it has
 * no built-in check.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Installed (non-system) apps that are not hidden.
 */
class NonSystemTraversalPredicate implements ItemPredicate {
    final ItemCache cache;

    NonSystemTraversalPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return !item.isFixed() && item.getContainer() != -200L;
    }
}
