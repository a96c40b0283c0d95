package cn.belrotor.launcher2.service;

/**
 * Told by AppDownloadTask how a download goes. result: 0 done, 1 failed.
 */
public interface DownloadListener {
    void onPrepare();

    void onStart(String url);

    void onProgress(String url, int progress);

    void onFinished(String url, int result);

    void onCancelled(String url);
}
