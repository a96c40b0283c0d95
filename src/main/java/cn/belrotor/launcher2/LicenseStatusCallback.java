package cn.belrotor.launcher2;

import android.widget.Toast;

import app.license.CheckStatusListener;
import app.license.ThemeCheckTask;

import cn.belrotor.launcher2.util.LogUtils;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Answer of the licence check: the checker is released either way. A refusal or an error tells the
 * user and leaves the check undone, so it runs again at the next start.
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
        Toast.makeText(app, reason == ThemeCheckTask.REASON_RETRY ? R.string.fourth_options_message : R.string.fifth_options_message, Toast.LENGTH_LONG).show();
        app.releaseLicense();
    }

    @Override
    public void applicationError(int errorCode) {
        LogUtils.logError("Launcher.License", "licence check error: " + errorCode);
        Toast.makeText(app, R.string.fourth_options_message, Toast.LENGTH_LONG).show();
        app.releaseLicense();
    }
}
