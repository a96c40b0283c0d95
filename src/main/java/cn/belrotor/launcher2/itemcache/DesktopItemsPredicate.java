package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms showing the live clock icon (dynamic style 2); only one may.
 */
class DesktopItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    DesktopItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.getIntent() != null && ItemCache.getIntentFlag(item.getIntent()) == 2;
    }
}
