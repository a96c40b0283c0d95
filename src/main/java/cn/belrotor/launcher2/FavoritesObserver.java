package cn.belrotor.launcher2;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * The favorites table changed outside the launcher (restore, another process): the workspace is
 * loaded again.
 */
class FavoritesObserver extends ContentObserver {
    final LauncherApplication app;

    FavoritesObserver(LauncherApplication app, Handler handler) {
        super(handler);
        this.app = app;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (app.launcherModel != null && app.getLauncher() != null) {
            app.launcherModel.reloadWorkspace(app.getLauncher());
        }
    }
}
