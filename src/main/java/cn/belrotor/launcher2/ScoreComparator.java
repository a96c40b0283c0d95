/*
 * Compares scores instead of subtracting them, so extreme values cannot overflow; for scores 50
 * and 80, compare returns 1 and the 80 sorts first.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

class ScoreComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return this.compareScores((AppInfo) first, (AppInfo) second);
    }

    // higher scores come first
    public int compareScores(AppInfo first, AppInfo second) {
        return second.getScore() > first.getScore()?1:(second.getScore() == first.getScore()?0:-1);
    }
}
