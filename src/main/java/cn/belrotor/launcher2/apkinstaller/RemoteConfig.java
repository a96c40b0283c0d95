/*
 * Fetches remote text through plain URL streams and parses two JSON formats: an app catalogue,
 * filtered by a category bitmask into AppInfo lists, and a package list carrying a blacklist flag.
 * All members are static, and loadContent keeps the last downloaded text in content. Download and
 * parse failures are printed, then returned as null or an empty list rather than thrown. The class
 * also holds an offline flag and a connectivity check.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    
    public static String content;
    private static boolean offline = false;
    
    public static String loadContent(String url) {
        // content is overwritten even when the download fails, so it becomes null.
        content = download(url);
        return content;
    }
    
    /**
     * Expects a JSON array of category objects with category_id, category_name and app_list. A
     * category is kept when every bit of its id is set in category. With mask 6 (binary 110), ids
     * 2, 4 and 6 match but 1 does not, and id 0 always matches. Null or unparsable input yields an
     * empty list.
     */
    public static List parseAppList(String str, long category) {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        if(str!=null) {
            try {
                JSONArray array = new JSONArray(str);
                if(array==null) {
                    return list;
                }
                int size = array.length();
                for(int i=0; i<size; i++) {
                    // The catch is per category. A malformed app entry keeps the apps already
                    // added from that category but drops the rest of it, and later categories are
                    // still read.
                    try {
                        JSONObject object = array.getJSONObject(i);
                        long cat_id = object.getLong("category_id");
                        // The result is discarded, but getString throws when the key is missing,
                        // so categories without a name are skipped.
                        object.getString("category_name");
                        if((category&cat_id)==cat_id) {
                            JSONArray apps = object.getJSONArray("app_list");
                            int apps_size = apps.length();
                            for(int a=0 ;a<apps_size; a++) {
                                JSONObject app_obj = apps.getJSONObject(a);
                                AppInfo info = new AppInfo();
                                info.label = app_obj.getString("name");
                                info.packageName = app_obj.getString("package");
                                info.iconUrl = app_obj.getString("icon_url");
                                info.url = app_obj.getString("url");
                                info.summary2 = app_obj.getString("summary");
                                info.size = app_obj.getLong("size");
                                list.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    public static void setOffline(boolean off) {
        offline = !off;
    }
    
    public static boolean isOffline() {
        return offline;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info!=null && info.isConnected()) {
            // roaming connections are accepted as well
            if(info.isRoaming()) {
                return true;
            }
            return true;
        } 
        return false;
    }
    
    /**
     * Reads the whole stream in chunks of up to 4096 bytes, decoding each chunk with the default
     * charset. read returns -1 at end of stream, which ends the loop. Returns null on a malformed
     * URL or any IO error.
     */
    static String download(String url) {
        StringBuilder builder = new StringBuilder();
        String ret = null;
        try {
            URL url2 = new URL(url);
            InputStream inputStream = url2.openStream();
            byte[] buff = new byte[4096];
            int read = 0;
            while((read=inputStream.read(buff))>0) {
                builder.append(new String(buff, 0, read));
            }
            ret = builder.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Expects an object with is_blacklist and package_list. Returns a Pair whose first value is
     * the Boolean flag and whose second is an ArrayList of package names. Returns null when the
     * download fails or the JSON lacks either key or has the wrong types.
     */
    static Pair parseBlacklist(String url) {
        Pair list = null;
        String blacklist = download(url);
        if(blacklist!=null) {
            try {
                JSONObject obj = new JSONObject(blacklist);
                boolean isBlacklist = obj.getBoolean("is_blacklist");
                ArrayList<String> packages = new ArrayList<String>();
                JSONArray applist = obj.getJSONArray("package_list");
                int count = applist.length();
                for(int i=0; i<count; i++) {
                    String pac = applist.getString(i);
                    if(pac!=null) {
                        packages.add(pac);
                    }
                }
                list = new Pair(isBlacklist, packages);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
