/*
 * Accepts any item whose container is not -200, with no select-mode check. A null item throws.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Items that are not hidden.
 */
class AppTraversalPredicate implements ItemPredicate {
    final ItemCache cache;

    AppTraversalPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.getContainer() != -200L;
    }
}
