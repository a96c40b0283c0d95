/*
 * Receives a source object and its new value; ItemUpdateTracker implements it.
 */
package cn.belrotor.launcher2;

public interface ItemChangeObserver {
	public void onValueChanged(Object source, Object newValue);
}
