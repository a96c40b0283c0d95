package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders items and apps by title, in the order of the current language.
 */
class AppNameComparator implements Comparator {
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
