/*
 * Two callbacks, one as a check begins and one as it ends.
 */
package mobi.ralvoto.dialogs;

public interface CheckListener {
	void onCheckStarted();

	void onCheckFinished();
}
