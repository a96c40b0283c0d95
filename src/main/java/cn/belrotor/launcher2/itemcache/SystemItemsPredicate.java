package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Items outside folders and not hidden.
 */
class SystemItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    SystemItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.getContainer() < 0 && item.getContainer() != -200L;
    }
}
