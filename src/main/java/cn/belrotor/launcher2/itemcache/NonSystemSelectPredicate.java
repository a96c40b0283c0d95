/*
 * Matches items whose isFixed is false and whose container is not -200. With isSelectMode set, an
 * AtomItemInfo whose isBuiltInItem returns true is rejected as well; non-atoms pass that last test
 * either way.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Installed apps not hidden; in select mode without dynamic (built-in) icons.
 */
class NonSystemSelectPredicate implements ItemPredicate {
    final ItemCache cache;
    final boolean isSelectMode;

    NonSystemSelectPredicate(ItemCache cache, boolean isSelectMode) {
        this.cache = cache;
        this.isSelectMode = isSelectMode;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return !item.isFixed() && item.getContainer() != -200L && (!isSelectMode || !(item instanceof AtomItemInfo) || !((AtomItemInfo) item).isBuiltInItem());
    }
}
