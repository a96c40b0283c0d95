/*
 * Downloads one image on a background thread. Back on the main thread, it stores the image in the
 * loader's cache and shows it if the view still carries that URL as its tag. Before connecting,
 * the URL is passed through ServerSettings.resolve with the loader's context.
 */
package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ralvoto.utils.ServerSettings;

/**
 * Fetches one image for ImageLoader.
 */
class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageLoader loader;
    private final ImageView view;
    private final String url;

    ImageLoadTask(ImageLoader loader, ImageView view, String url) {
        this.loader = loader;
        this.view = view;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerSettings.resolve(loader.context, url)).openConnection();
            // Both timeouts are 15 seconds, so a stalled server ends the load with null instead of
            // hanging the task.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, a network error or an undecodable stream, gives
            // null, and onPostExecute then leaves the view and cache untouched.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        loader.cache.put(url, bitmap);
        // A view whose tag now holds another URL keeps its image. The bitmap is still cached, so a
        // later display of this URL needs no download.
        if (url.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }
}
