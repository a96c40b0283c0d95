package cn.belrotor.launcher2;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A desktop sort mode over SortableItems: handed a list of items (onItemsLoaded), it sorts it in
 * place with the order the subclass gives.
 */
public abstract class BaseAppComparator implements Comparator, ItemsCallback {
    protected final Context context;

    public BaseAppComparator(Context context) {
        this.context = context;
    }

    protected abstract int compare(Context context, SortableItem left, SortableItem right);

    @Override
    public int compare(Object left, Object right) {
        return compare(context, (SortableItem) left, (SortableItem) right);
    }

    @Override
    public void onItemsLoaded(List items) {
        Collections.sort(items, this);
    }
}
