package cn.belrotor.report;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.utils.ServerSettings;

/**
 * This device's id, and the talk with the report server, whose address is the string resource
 * report_server_url.
 */
public class DeviceInfo {

    public static String getClientId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The server URL for path with the client id, the locale and the given name/value pairs as
     * query parameters.
     */
    static String buildUrl(Context context, String path, String[] params) {
        Uri.Builder b = Uri.parse(context.getString(R.string.report_server_url)).buildUpon().appendEncodedPath(path)
                .appendQueryParameter("clientID", getClientId(context))
                .appendQueryParameter("locale", Locale.getDefault().toString());
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                b.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return ServerSettings.resolve(context, b.build().toString());
    }

    /**
     * The body of a GET of url, or null unless the server answers 200.
     */
    static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Notices newer than maxId (by bID) from the server's "notices" answer, a JSON array of objects whose
     * string fields (bID, locale, strAppPackName, strTitle, strDescription, urlDetails,
     * updateTime, urlIcon, strType) become one map each. Empty when the server gives nothing.
     * Blocks: call it off the main thread.
     */
    public static ArrayList fetchNotices(Context context, String maxId) {
        ArrayList result = new ArrayList();
        String body = get(buildUrl(context, "notices", new String[] { "maxId", maxId }));
        if (body == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                if (o.optLong("bID") <= Long.parseLong(maxId)) {
                    continue;
                }
                HashMap map = new HashMap();
                for (Iterator keys = o.keys(); keys.hasNext();) {
                    String key = (String) keys.next();
                    map.put(key, o.optString(key, null));
                }
                result.add(map);
            }
        } catch (Exception e) {
            result.clear();
        }
        return result;
    }

    /**
     * Sends one event (for example 3: a plugin package was installed) to the server's "event"
     * address in the background.
     */
    public static void report(Context context, int event, String category, String receiver, String pkg) {
        String url = buildUrl(context, "event", new String[] { "event", String.valueOf(event), "category",
                category, "receiver", receiver, "package", pkg });
        new Thread(new ReportRunnable(url)).start();
    }
}
