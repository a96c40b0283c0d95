package cn.belrotor.launcher2.itemcache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Chooses item classes: ItemCache asks it about one item of each class it holds.
 */
interface TypeFilter {
    boolean accept(ItemInfo sample);
}
