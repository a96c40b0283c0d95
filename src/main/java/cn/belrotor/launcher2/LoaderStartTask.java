package cn.belrotor.launcher2;

/**
 * Starts the module loader once the first-run report is done.
 */
class LoaderStartTask implements Runnable {
    final LauncherApplication app;

    LoaderStartTask(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        if (app.getLoader() != null) {
            app.getLoader().start();
        }
    }
}
