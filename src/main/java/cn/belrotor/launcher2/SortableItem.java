/*
 * Values a launcher item exposes for ordering: fixed flag, order, timestamp, title and weight.
 */
package cn.belrotor.launcher2;

import android.content.Context;

public interface SortableItem {
	
	boolean isFixed();
	
	String getTitle();
	
	int getOrder();
	
	long getTimestamp();
	
	double getWeight(Context context);
}
