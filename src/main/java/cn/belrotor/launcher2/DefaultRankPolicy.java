/*
 * Ranking policy that treats every pair of items as equal.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * default policy implementation
 * 
 */
public class DefaultRankPolicy extends BaseAppComparator {

    public DefaultRankPolicy(Context context) {
        super(context);
    }

    @Override
    protected int compare(Context context, SortableItem item1, SortableItem item2) {
        // Zero for every pair means no item ranks above another.
        return 0;
    }

}
