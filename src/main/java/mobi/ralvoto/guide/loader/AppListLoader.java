package mobi.ralvoto.guide.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ralvoto.utils.ServerSettings;

/**
 * Loads the guide's app list (see ScanResult) on its own thread, keeps it with its version in the
 * preferences it is given ("app_list", "version"), and posts to the handler: what 0 with the first
 * list shown, 3 with a newer one later, 1 when there is nothing to show.
 */
public class AppListLoader {
	static final String LIST_URL = "http://apps.example/guide/app-list.json";

	private final Context context;

	private AppListLoader(Context context) {
		this.context = context;
	}

	/** A loader for context's application. */
	public static AppListLoader getInstance(Context context) {
		return new AppListLoader(context.getApplicationContext());
	}

	public void load(Handler handler, SharedPreferences prefs) {
		new Thread(new AppListLoadTask(this, handler, prefs)).start();
	}

	/** The list as the server has it now. */
	String fetch() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.resolve(context, LIST_URL)).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
