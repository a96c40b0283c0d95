/*
 * Ranks two sortable items: fixed items come before unfixed ones, two fixed items compare by order
 * value, and two unfixed items compare by timestamp.
 */
package cn.belrotor.launcher2;

import android.content.Context;

public class AppSortComparator extends BaseAppComparator {
	
	public AppSortComparator(Context context) {
		super(context);
	}
	
	@Override
	protected int compare(Context context, SortableItem obj1,
						  SortableItem obj2) {
		
		// The starting -1 is kept when obj1 is fixed and obj2 is not, and when unfixed obj1 has
		// the smaller timestamp.
		int result = -1;
				
		if (obj1.isFixed() && obj2.isFixed()) {
			result = obj1.getOrder() - obj2.getOrder();
		} else if (!obj1.isFixed() ) {
			if (obj2.isFixed()) {
				result = 1;
			} else {
				
				long diff = obj1.getTimestamp() - obj2.getTimestamp();
				if (diff > 0) {
					result = 1;
				} else if (diff >= 0) {
					result = 0;
				}
			}
		} 

		return result;
	}
}
