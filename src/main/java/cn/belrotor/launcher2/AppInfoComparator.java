/*
 * Orders sortable items for the base comparator. Non-fixed items come before fixed ones, and
 * within each group items sort ascending by their order value.
 */
package cn.belrotor.launcher2;

import android.content.Context;

public class AppInfoComparator extends BaseAppComparator {

	public AppInfoComparator(Context context) {
		super(context);
	}

	@Override
	protected int compare(Context context, SortableItem left, SortableItem right) {

		final boolean l_fixed = left.isFixed();

		final boolean r_fixed = right.isFixed();

		if (l_fixed && r_fixed) {

			// Example: orders 3 and 5 give -2, so left sorts first.
			return left.getOrder() - right.getOrder();

		}

		if (l_fixed) {

			return 1;

		}

		if (r_fixed) {

			return -1;

		}

		return left.getOrder() - right.getOrder();

	}
	
}
