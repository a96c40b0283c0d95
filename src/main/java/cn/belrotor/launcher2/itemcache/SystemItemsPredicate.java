package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Items outside folders (folders themselves too) and not hidden.
 */
class SystemItemsPredicate implements ItemPredicate {
    final ItemCache cache;

    SystemItemsPredicate(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // A folder's own container is its slot id, which its items carry.
        return (item.getContainer() < 0 || item instanceof FolderInfo) && item.getContainer() != -200L;
    }
}
