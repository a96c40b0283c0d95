/*
 * Orders ItemInfo objects by ItemInfo.comparePosition through the raw Comparator interface,
 * casting both arguments to ItemInfo.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

final class ItemInfoComparator implements Comparator {
    public int compareItems(ItemInfo a, ItemInfo b) {
        return ItemInfo.comparePosition(a,b);
    }
    @Override
    public int compare(Object a, Object b) {
        return compareItems((ItemInfo)a, (ItemInfo)b);
    }
}
