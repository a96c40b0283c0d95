package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders items by install time, oldest first.
 */
class PositionComparator implements Comparator {
    final LauncherModel model;

    PositionComparator(LauncherModel model) {
        this.model = model;
    }

    @Override
    public int compare(Object a, Object b) {
        long d = ((ItemInfo) a).getInstallTime() - ((ItemInfo) b).getInstallTime();
        return d > 0 ? 1 : (d < 0 ? -1 : 0);
    }
}
