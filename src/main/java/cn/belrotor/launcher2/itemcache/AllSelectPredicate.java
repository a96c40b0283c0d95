/*
 * Keeps an item whose container is not -200. In select mode it also drops atom items whose
 * isBuiltInItem is true, while non-atom items still pass.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms not hidden; in select mode without dynamic (built-in) icons.
 */
class AllSelectPredicate implements ItemPredicate {
    final ItemCache cache;
    final boolean isSelectMode;

    AllSelectPredicate(ItemCache cache, boolean isSelectMode) {
        this.cache = cache;
        this.isSelectMode = isSelectMode;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // For example, a built-in atom outside container -200 passes when isSelectMode is false
        // but fails when it is true.
        return item.getContainer() != -200L && (!isSelectMode || !(item instanceof AtomItemInfo) || !((AtomItemInfo) item).isBuiltInItem());
    }
}
