/*
 * Class test admitting ShortcutInfo and its subclasses alone; every other sample is rejected and
 * the stored cache is never read.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ShortcutInfo;

/**
 * Shortcuts.
 */
class ShortcutTraversalTypeFilter implements TypeFilter {
    final ItemCache cache;

    ShortcutTraversalTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof ShortcutInfo;
    }
}
