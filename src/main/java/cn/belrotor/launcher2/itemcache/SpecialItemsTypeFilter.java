/*
 * Accepts a sample that is an instance of any of four classes: CustomItemInfo,
 * RalvotoToolItemInfo, DockbarItemInfo or RalvotoHomeFolderInfo. Ordinary atoms and folders fail
 * unless they extend one of those classes.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.CustomItemInfo;
import cn.belrotor.launcher2.DockbarItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.RalvotoHomeFolderInfo;
import cn.belrotor.launcher2.RalvotoToolItemInfo;

/**
 * Launcher-provided entries: custom, tool and dock items and the home folder.
 */
class SpecialItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    SpecialItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof CustomItemInfo || sample instanceof RalvotoToolItemInfo || sample instanceof DockbarItemInfo || sample instanceof RalvotoHomeFolderInfo;
    }
}
