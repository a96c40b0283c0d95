package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Items on the desktop pages.
 */
class ShortcutItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    ShortcutItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Stored page 0 is the dock.
        return item.getContainer() == -100L && item.getScreen() > 0;
    }
}
