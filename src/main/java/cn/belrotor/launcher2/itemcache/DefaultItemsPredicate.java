package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms showing the live calendar icon: the system calendars and those given it (dynamic style 1).
 */
class DefaultItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    DefaultItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return ItemCache.isSystemComponent(item.getIntent().getComponent()) || ItemCache.getIntentFlag(item.getIntent()) == 1;
    }
}
