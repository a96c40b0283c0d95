package cn.belrotor.launcher2;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders items and apps by title, in the order of the current language.
 */
class AppNameComparator implements Comparator, ItemsCallback {
    /** As a desktop sort mode: the items in title order. */
    @Override
    public void onItemsLoaded(List items) {
        Collections.sort(items, this);
    }

    @Override
    public int compare(Object a, Object b) {
        return LauncherModel.sCollator.compare(titleOf(a), titleOf(b));
    }

    private static String titleOf(Object o) {
        if (o instanceof SortableItem) {
            return ((SortableItem) o).getTitle();
        }
        if (o instanceof AppInfo) {
            return ((AppInfo) o).getTitle();
        }
        return String.valueOf(o);
    }
}
