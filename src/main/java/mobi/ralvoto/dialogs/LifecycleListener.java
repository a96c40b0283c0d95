/*
 * Two callbacks, one for attach and one for detach.
 */
package mobi.ralvoto.dialogs;

public interface LifecycleListener {
	void onAttach();

	void onDetach();
}
