package cn.belrotor.launcher2;

import cn.belrotor.launcher2.util.LogUtils;
import mobi.ralvoto.module.ModuleLoader;

/**
 * Hears how module loading goes; once modules are loaded the launcher's pages are reloaded so
 * plugin pages appear.
 */
class LoaderStateListener implements ModuleLoader.Listener {
    final LauncherApplication app;

    LoaderStateListener(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public void onStateChanged(int state, int moduleCount) {
        LogUtils.logInfo("Launcher.Modules", "state " + state + ", modules " + moduleCount);
        if (state == ModuleLoader.STATE_FINISHED && moduleCount > 0 && app.getLauncher() != null) {
            app.getLauncher().reloadPluginPages();
        }
    }
}
