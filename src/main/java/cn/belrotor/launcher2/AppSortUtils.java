/*
 * Sorts a list of apps in place by descending score with ScoreComparator; Collections.sort is
 * stable, so apps with equal scores keep their order.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;
import java.util.Collections;

public class AppSortUtils {
   public static int SORT_FIRST = 0;
    public static int SORT_SECOND = 1;
    public static int SORT_THIRD = 2;

    public static void sortByScore(ArrayList apps) {
        Collections.sort(apps, new ScoreComparator());
    }
}
