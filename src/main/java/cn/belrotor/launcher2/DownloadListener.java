/*
 * Receives per-item progress and state updates from DownloadTask and its message handler.
 */
package cn.belrotor.launcher2;

public interface DownloadListener {
	public void onProgressChanged(ItemInfo i, int progress);

	public void onStateChanged(ItemInfo i, int state);
}
