package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ShortcutInfo;

/**
 * Items outside folders (folders themselves too), not hidden, and no shortcut of the widget page (bound
 * apart, as visible items).
 */
class SystemItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    SystemItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // A folder's own container is its slot id, which its items carry.
        return (item.getContainer() < 0 || item instanceof FolderInfo) && item.getContainer() != -200L
                && !(item instanceof ShortcutInfo && item.getScreen() <= -100);
    }
}
