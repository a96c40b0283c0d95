/*
 * A value source that observers are added to and removed from; resolve looks up a value for a
 * parameter.
 */
package cn.belrotor.launcher2;

public interface ItemSource {

public  void addObserver(ItemChangeObserver observer);
	
	public void removeObserver(ItemChangeObserver observer);
	
	public Object resolve(Object param);
}
