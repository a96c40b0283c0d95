/*
 * Runs off the main thread. For each action in IconThemeManager.themeActions it asks which
 * packages answer that action, and it builds one AppEntry per distinct package with its version,
 * application info and label. The launcher's own package is skipped. The finished list is posted
 * to the handler on the main thread.
 */
package cn.belrotor.theme.manager.online;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cn.belrotor.theme2.IconThemeManager;

/**
 * Collects the installed theme apps (packages answering the theme actions) and hands them to the
 * list as message MessageCallback.MSG_ADD_ITEMS.
 */
public class AppLoadTask extends AsyncTask<Uri, Integer, ArrayList> {
    private final AppListActivity activity;
    private final Handler handler;

    public AppLoadTask(AppListActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected ArrayList doInBackground(Uri... params) {
        PackageManager pm = activity.getPackageManager();
        ArrayList result = new ArrayList();
        HashSet seen = new HashSet();
        // Cancellation is checked only between actions, so a cancelled task still finishes the
        // packages of the current action.
        for (int i = 0; i < IconThemeManager.themeActions.length && !isCancelled(); i++) {
            List themes = IconThemeManager.queryThemePackages(activity, pm, IconThemeManager.themeActions[i]);
            for (int j = 0; j < themes.size(); j++) {
                String path = (String) themes.get(j);
                // A result may be a component path; only the part before the first slash is kept,
                // so com.x.theme/.Main gives com.x.theme.
                int slash = path.indexOf('/');
                String pkg = slash < 0 ? path : path.substring(0, slash);
                // seen.add returns false for a package already taken under an earlier action, so
                // each app appears once.
                if (pkg.equals(activity.getPackageName()) || !seen.add(pkg)) {
                    continue;
                }
                try {
                    PackageInfo pi = pm.getPackageInfo(pkg, 0);
                    // status stays 0, which reads as installed.
                    AppEntry entry = new AppEntry();
                    entry.packageName = pkg;
                    entry.versionCode = pi.versionCode;
                    entry.appInfo = pi.applicationInfo;
                    entry.title = String.valueOf(pm.getApplicationLabel(pi.applicationInfo));
                    result.add(entry);
                } catch (PackageManager.NameNotFoundException e) {
                    // gone meanwhile
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        // Not called when the task was cancelled; an empty list is still sent.
        handler.obtainMessage(MessageCallback.MSG_ADD_ITEMS, result).sendToTarget();
    }
}
