/*
 * Sorts items by descending taskbar order, so larger order values come first.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

class AtomItemTimeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return compareByTime((ItemInfo) o1, (ItemInfo) o2);
    }

    public int compareByTime(ItemInfo i1, ItemInfo i2) {
        // Both items must be AtomItemInfo or the cast throws; for example, orders 5 and 3 give 2,
        // which returns -1, so 5 sorts first.
        long result = ((AtomItemInfo) i1).getTaskbarOrder() - ((AtomItemInfo) i2).getTaskbarOrder();
        if (result > 0) {
            return -1;
        } else if (result < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
