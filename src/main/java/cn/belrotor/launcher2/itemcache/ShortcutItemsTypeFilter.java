/*
 * Accepts atoms and folders unless the sample is also a DockbarItemInfo, so a dock entry that
 * extends either class is still rejected; accept does not read the cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.DockbarItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Desktop icons: atoms and folders, without dock entries.
 */
class ShortcutItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    ShortcutItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return (sample instanceof AtomItemInfo || sample instanceof FolderInfo) && !(sample instanceof DockbarItemInfo);
    }
}
