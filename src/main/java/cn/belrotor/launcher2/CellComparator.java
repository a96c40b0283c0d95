/*
 * Delegates to ItemInfo.comparePosition; every element compared must be an ItemInfo, or the cast
 * throws ClassCastException.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders items by screen, then by cell.
 */
class CellComparator implements Comparator {
    final LauncherModel model;

    CellComparator(LauncherModel model) {
        this.model = model;
    }

    @Override
    public int compare(Object a, Object b) {
        return ItemInfo.comparePosition((ItemInfo) a, (ItemInfo) b);
    }
}
