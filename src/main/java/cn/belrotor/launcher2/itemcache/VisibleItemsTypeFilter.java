/*
 * Admits only ShortcutInfo instances and their subclasses; accept decides by class alone, ignoring
 * container, screen and the stored cache.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.ShortcutInfo;

/**
 * Shortcuts, bound one by one.
 */
class VisibleItemsTypeFilter implements TypeFilter {
    final ItemCache cache;

    VisibleItemsTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof ShortcutInfo;
    }
}
