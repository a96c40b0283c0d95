package cn.belrotor.launcher2;

/**
 * The network came back: the desktop is refreshed so items that need it (downloads, web
 * shortcuts) update.
 */
class ConnectivityRefreshTask implements Runnable {
    final LauncherModel model;

    ConnectivityRefreshTask(LauncherModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        BindCallbacks callbacks = model.mCallbacks != null ? (BindCallbacks) model.mCallbacks.get() : null;
        if (callbacks != null) {
            callbacks.refreshDesktop();
        }
    }
}
