package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms placed anywhere (desktop, folder or hidden), not just created.
 */
class TempItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    TempItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.getContainer() != -1L;
    }
}
