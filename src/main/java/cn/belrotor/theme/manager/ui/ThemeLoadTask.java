/*
 * Runs the theme scan in the background, filling the activity's themes list. Each scan callback
 * becomes publishProgress, so refreshAdapter runs on the UI thread, and the grid is refreshed once
 * more when the scan ends.
 */
package cn.belrotor.theme.manager.ui;

import android.os.AsyncTask;

import cn.belrotor.theme2.ScanProgressListener;
import cn.belrotor.theme2.ThemeInfo;
import cn.belrotor.theme2.ThemeScanner;

/**
 * Fills the activity's theme list with the installed themes, refreshing the grid as they come.
 */
class ThemeLoadTask extends AsyncTask<Object, Integer, Boolean> implements ScanProgressListener {
    private final ThemeManagerActivity activity;

    ThemeLoadTask(ThemeManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return ThemeScanner.scanThemes(activity, activity.themes, true, this);
    }

    public void onProgress(int percent) {
        publishProgress(percent);
    }

    public void onThemeFound(ThemeInfo info) {
        // The value is ignored; publishing only triggers another refresh for the new theme.
        publishProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        activity.refreshAdapter();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        activity.refreshAdapter();
    }
}
