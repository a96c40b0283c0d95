/*
 * Accepts AtomItemInfo in every mode, and FolderInfo only when isAssignMode is false. So in assign
 * mode a folder sample is rejected, while outside it both atoms and folders pass.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Atoms; outside assign mode also folders, whose contents are listed.
 */
class PageSelectTypeFilter implements TypeFilter {
    final ItemCache cache;
    final boolean isAssignMode;

    PageSelectTypeFilter(ItemCache cache, boolean isAssignMode) {
        this.cache = cache;
        this.isAssignMode = isAssignMode;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AtomItemInfo || (!isAssignMode && sample instanceof FolderInfo);
    }
}
