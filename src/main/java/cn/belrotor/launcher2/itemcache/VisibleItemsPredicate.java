package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Items placed on the widget page (stored screen -100 and below), shown only with it.
 */
class VisibleItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    VisibleItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.getContainer() == -100L && item.getScreen() <= -100;
    }
}
