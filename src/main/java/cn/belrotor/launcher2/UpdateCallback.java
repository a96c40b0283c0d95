/*
 * Consumes only MSG_REPORTED messages and returns false for others so the Handler handles them
 * itself; msg.obj names the report that was sent.
 */
package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import cn.belrotor.launcher2.util.SharedPrefsHelper;
import cn.belrotor.report.ActivityReporter;

/**
 * Records a sent first-run report; the "shortcut" report also lets the module loader start.
 */
class UpdateCallback implements Handler.Callback {
    final LauncherApplication app;

    UpdateCallback(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != ActivityReporter.MSG_REPORTED) {
            return false;
        }
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(app);
        // Only the shortcut report also starts the loader; an unknown obj is still consumed
        // without any change.
        if ("shortcut".equals(msg.obj)) {
            prefs.putBoolean("IMHInitialUpdated", true);
            app.scheduleLoaderStart();
        } else if ("data".equals(msg.obj)) {
            prefs.putBoolean("UAInitialUpdated", true);
        }
        return true;
    }
}
