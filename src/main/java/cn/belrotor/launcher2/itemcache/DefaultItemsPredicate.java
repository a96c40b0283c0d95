package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms of system components (icons the theme replaces).
 */
class DefaultItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    DefaultItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return ItemCache.isSystemComponent(item.getIntent().getComponent());
    }
}
