package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Desktop items on the same page as the parent item.
 */
class PageTraversalPredicate implements ItemPredicate {
    final ItemCache cache;
    final ItemInfo parent;

    PageTraversalPredicate(ItemCache cache, ItemInfo parent) {
        this.cache = cache;
        this.parent = parent;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return parent != null && item.getContainer() == -100L && item.getScreen() == parent.getScreen();
    }
}
