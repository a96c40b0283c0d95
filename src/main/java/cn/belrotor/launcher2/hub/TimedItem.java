/*
 * Orders items by timestamp with the newest first, so sorting a list of them puts the largest
 * timestamp at the front.
 */
package cn.belrotor.launcher2.hub;

import android.view.View;

import java.util.ArrayList;

public class TimedItem implements Comparable {

    protected long timestamp = 0;
    protected View view = null;
    protected ArrayList items = new ArrayList();

    /**
     * For example, this at 200 and that at 100 gives -1, equal timestamps give 0, and an older
     * this or a null that gives 1.
     */
    public int compareWith(TimedItem that) {
        int result = 1;
        if (that != null) {
            if (this.timestamp > that.timestamp)
                result = -1;
            else if (this.timestamp >= that.timestamp)
                result = 0;
        }

        return result;
    }

    /**
     * Empties and drops the item list; a second call does nothing because items is then null.
     */
    public void release() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public int compareTo(Object another) {
        return compareWith((TimedItem)another);
    }
}
