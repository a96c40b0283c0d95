/*
 * Hands the app list and the flag to bindApps on the model's current callbacks. The callbacks are
 * read when the task runs. getCallbacks returns null, and nothing is bound, when the loader has
 * stopped or no callbacks are set.
 */
package cn.belrotor.launcher2;

import android.os.SystemClock;

import java.util.ArrayList;

class BindAllAppsTask implements Runnable {
    final LoaderTask loader;
    final ArrayList<AppInfo> apps;
    final boolean flag;

    BindAllAppsTask(LoaderTask loader, ArrayList<AppInfo> apps, boolean flag) {
        this.loader = loader;
        this.apps = apps;
        this.flag = flag;
    }

    @Override
    public void run() {
        final long t = SystemClock.uptimeMillis();
        final BindCallbacks base = loader.model.mCallbacks.get();
        BindCallbacks callbacks = loader.getCallbacks(base);
        if (callbacks != null) {
            callbacks.bindApps(apps, flag);
        }
    }
}
