/*
 * Comparator that casts both arguments to ItemInfo and orders them by screen index, then by
 * column, through compareItems.
 */
package cn.belrotor.launcher2.garden;

import cn.belrotor.launcher2.ItemInfo;

import java.util.Comparator;

class ItemPositionComparator implements Comparator {

    final GardenView gardenView;

    ItemPositionComparator(GardenView gardenView) {
        this.gardenView = gardenView;
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareItems((ItemInfo) o, (ItemInfo) o2);
    }

    /**
     * Orders by screen, then by cellX. cellY is not consulted, so items sharing screen and cellX compare as 0.
     */
    public int compareItems(ItemInfo item, ItemInfo anotherItem) {
        // Starting at 1 means any case not matched below sorts item after: screens 2 vs 1 gives 1,
        // while screen 1 cellX 3 vs screen 1 cellX 5 gives -1.
        int result = 1;
        if (item.getScreen() <= anotherItem.getScreen()) {
            if (item.getScreen() == anotherItem.getScreen()) {
                if (item.getCellX() < anotherItem.getCellX()) {
                    result = -1;
                } else if (item.getCellX() == anotherItem.getCellX()) {
                    result = 0;
                }
            } else {
                result = -1;
            }
        }
        return result;
    }
}
