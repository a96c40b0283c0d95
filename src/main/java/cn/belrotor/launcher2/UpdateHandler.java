package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of the application's first-run reports.
 */
class UpdateHandler extends Handler {
    final LauncherApplication app;

    UpdateHandler(LauncherApplication app, UpdateCallback callback) {
        super(Looper.getMainLooper(), callback);
        this.app = app;
    }
}
