/*
 * Matches items with container -100 whose screen equals the parent's screen; a null parent matches
 * nothing. For example, with the parent on screen 3, a desktop item on screen 3 matches and one on
 * screen 4 does not. In select mode a built-in atom is also rejected.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Desktop items on the parent item's page; in select mode without dynamic (built-in) icons.
 */
class PageSelectPredicate implements ItemPredicate {
    final ItemCache cache;
    final boolean isSelectMode;
    final boolean isAssignMode;
    final AtomItemInfo parent;

    PageSelectPredicate(ItemCache cache, boolean isSelectMode, boolean isAssignMode, AtomItemInfo parent) {
        this.cache = cache;
        this.isSelectMode = isSelectMode;
        this.isAssignMode = isAssignMode;
        this.parent = parent;
    }

    @Override
    public boolean matches(ItemInfo item) {
        return parent != null && item.getContainer() == -100L && item.getScreen() == parent.getScreen() && (!isSelectMode || !(item instanceof AtomItemInfo) || !((AtomItemInfo) item).isBuiltInItem());
    }
}
