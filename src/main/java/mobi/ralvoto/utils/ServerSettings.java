package mobi.ralvoto.utils;

import android.content.Context;

/**
 * Points the app's server URLs at another host, such as the local stand-in server. The base is kept
 * in SharedPreferences "server", key "base_url" (for example "http://127.0.0.1:8080"); unset, every
 * URL stays as the code wrote it.
 */
public final class ServerSettings {

	/** Gives url with its scheme, host and port replaced by the configured base, if one is set. */
	public static String resolve(Context context, String url) {
		String base = context.getSharedPreferences("server", Context.MODE_PRIVATE).getString("base_url", null);
		int host = url.indexOf("://");
		if (base == null || base.length() == 0 || host < 0) {
			return url;
		}
		int path = url.indexOf('/', host + 3);
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return path < 0 ? base : base + url.substring(path);
	}
}
