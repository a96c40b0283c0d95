package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Chooses single items within the classes a TypeFilter let through.
 */
interface ItemPredicate {
    boolean matches(ItemInfo item);
}
