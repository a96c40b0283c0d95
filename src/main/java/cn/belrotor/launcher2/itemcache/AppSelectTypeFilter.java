/*
 * Accepts a sample only when it is an AppItemInfo or a subclass. Null and other classes fail
 * instanceof.
 */
package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Apps.
 */
class AppSelectTypeFilter implements TypeFilter {
    final ItemCache cache;

    AppSelectTypeFilter(ItemCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(ItemInfo sample) {
        return sample instanceof AppItemInfo;
    }
}
