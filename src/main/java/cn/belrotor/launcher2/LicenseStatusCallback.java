package cn.belrotor.launcher2;

import app.license.CheckStatusListener;

import cn.belrotor.launcher2.util.LogUtils;

/**
 * Answer of the licence check: the checker is released either way; a refusal is logged.
 */
class LicenseStatusCallback implements CheckStatusListener {
    final LauncherApplication app;

    LicenseStatusCallback(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public void allow(int reason) {
        app.releaseLicense();
    }

    @Override
    public void dontAllow(int reason) {
        LogUtils.logError("Launcher.License", "licence refused: " + reason);
        app.releaseLicense();
    }

    @Override
    public void applicationError(int errorCode) {
        LogUtils.logError("Launcher.License", "licence check error: " + errorCode);
        app.releaseLicense();
    }
}
