package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Items that keep a place in the layout: atoms and folders (not widgets).
 */
class EnabledItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    EnabledItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo || sample instanceof FolderInfo;
    }
}
