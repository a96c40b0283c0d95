package mobi.ralvoto.guide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ralvoto.utils.ServerSettings;

/**
 * Loads the viewer's picture off the UI thread: sets frameBitmap and sends what 0, or sends what 1
 * when the picture cannot be had.
 */
class ImageLoaderTask implements Runnable {
	final Detail_Activity activity;
	final String url;
	ImageLoaderTask(Detail_Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}
	public void run() {
		Bitmap bitmap = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.resolve(activity, url)).openConnection();
			try {
				InputStream in = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// No URL, no server or no picture there: what 1 below.
		}
		if (bitmap != null) {
			activity.frameBitmap = bitmap;
		}
		activity.handler.sendEmptyMessage(bitmap != null ? 0 : 1);
	}
}
