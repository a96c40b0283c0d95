package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows network images in ImageViews. Loads run in the background; a finished image is shown only
 * if the view is still tagged with its URL. Loaded images are kept in a small memory cache.
 */
public class ImageLoader {
    final Context context;
    final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void display(String url, ImageView view) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        new ImageLoadTask(this, view, url).execute();
    }
}
