/*
 * Orders sortable items by ascending weight. The sign of the double difference becomes 1, -1 or 0,
 * so weights 0.3 and 0.2 compare as 1 instead of truncating to 0.
 */
package cn.belrotor.launcher2;

import android.content.Context;

public class DistanceComparator extends BaseAppComparator {

    public DistanceComparator (Context context) {
        super(context);
    }
    
    @Override
    protected int compare(Context context, SortableItem a, SortableItem b) {
        double diff = a.getWeight(context) - b.getWeight(context);
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

}
