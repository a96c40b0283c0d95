/*
 * Matches by container alone: an item counts when its container equals -200, whatever its class,
 * screen or fixed state.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Hidden items (container -200).
 */
class HiddenItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    HiddenItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return item.getContainer() == -200L;
    }
}
