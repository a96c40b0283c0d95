package cn.belrotor.launcher2;

class LicenseInitTask implements Runnable {
    final LauncherApplication app;

    LicenseInitTask(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.initLicense();
    }
}
