/*
 * Sends the app list to updateApps with true, but only if the callbacks captured at construction
 * are still the model's current ones. A replaced launcher therefore gets no update.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class BindAppsTask implements Runnable {
    final LoaderTask loader;
    final BindCallbacks callbacks;
    final ArrayList<AppInfo> apps;
    
    BindAppsTask(LoaderTask loader, BindCallbacks callbacks,
            ArrayList<AppInfo> apps) {
        this.loader = loader;
        this.callbacks = callbacks;
        this.apps = apps;
    }

    @Override
    public void run() {
        if (callbacks == loader.model.mCallbacks.get()) {
            callbacks.updateApps(apps, true);
        }
    }
    
}
