package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Fetches the wallpaper bitmap off the UI thread, then hands it to folder.setBlurFromBitmap on the
 * UI thread. The bitmap may be null, and a null context gives null.
 */
class FolderIconLoadTask extends AsyncTask<Context, Void, Bitmap> {

    final FolderLayout folder;

    FolderIconLoadTask(FolderLayout folder) {
        this.folder = folder;
    }

    protected Bitmap loadIcon(Context... params) {
        Context ctx = params[0];
        if (ctx == null) {
            return null;
        }
        return Launcher.getWallpaperBitmap(ctx);
    }

    protected void onIconLoaded(Bitmap img) {
        folder.setBlurFromBitmap(img);
    }

    @Override
    protected Bitmap doInBackground(Context... params) {
        return loadIcon(params);
    }

    @Override
    protected void onPostExecute(Bitmap img) {
        onIconLoaded(img);
    }

}
