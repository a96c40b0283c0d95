/*
 * Holds a single integer constant, layoutId, for use by other code.
 */
package mobi.ralvoto.dialogs;

public final class LayoutIds {
	
	public final static int layoutId = 2131427328;
}
