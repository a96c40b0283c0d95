/*
 * Admits ShortcutInfo instances and their subclasses and rejects every other ItemInfo class;
 * accept does not read the cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ShortcutInfo;

/**
 * Shortcuts.
 */
class ShortcutSelectTypeFilter implements TypeFilter {
    final ItemCache cache;

    ShortcutSelectTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof ShortcutInfo;
    }
}
