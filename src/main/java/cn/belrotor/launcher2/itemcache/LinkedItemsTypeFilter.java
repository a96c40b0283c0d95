/*
 * Admits AtomItemInfo and FolderInfo instances, including their subclasses, and rejects every
 * other ItemInfo class; accept does not consult the stored cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms and folders, which may sit in the taskbar.
 */
class LinkedItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    LinkedItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo || sample instanceof FolderInfo;
    }
}
