/*
 * Scan callbacks: a progress percent and each theme found.
 */
package cn.belrotor.theme2;

public interface ScanProgressListener {
    void onProgress(int percent);

    void onThemeFound(ThemeInfo info);
}
