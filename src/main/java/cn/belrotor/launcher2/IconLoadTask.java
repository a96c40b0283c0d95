/*
 * doInBackground gets the wallpaper bitmap for the first Context passed to execute, and
 * onPostExecute hands it to the toolbar layout on the main thread.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads the wallpaper bitmap in the background and hands it to the toolbar
 * layout.
 */
class IconLoadTask extends AsyncTask {
    final ToolbarLayout layout;

    IconLoadTask(ToolbarLayout toolbarLayout) {
        layout = toolbarLayout;
    }

    protected Bitmap loadIcon(Context... parms) {
        // At least one Context must be passed, or parms[0] throws.
        return Launcher.getWallpaperBitmap(parms[0]);
    }

    protected void applyIcon(Bitmap result) {
        layout.blurFromWallpaper(result);
    }

    protected Object doInBackground(Object[] objArr) {
        return loadIcon((Context[]) objArr);
    }

    protected void onPostExecute(Object x0) {
        // A null bitmap is passed on to the layout unchecked.
        applyIcon((Bitmap) x0);
    }
}
