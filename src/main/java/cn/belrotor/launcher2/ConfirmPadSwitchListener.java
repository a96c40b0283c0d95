package cn.belrotor.launcher2;

import android.content.DialogInterface;

/**
 * Dialog listener, when user click confirm button, toggles the pad switch
 * preference and restarts the launcher.
 */
class ConfirmPadSwitchListener implements DialogInterface.OnClickListener {
    final PadSwitchClickListener owner;

    ConfirmPadSwitchListener(PadSwitchClickListener padSwitchClickListener) {
        owner = padSwitchClickListener;
    }

    /**
     * Writes the inverse of LauncherPrefs.isPad with a synchronous commit, and only then
     * clears the workspace and restarts the launcher.
     */
    public void onClick(DialogInterface dialog, int which) {
        owner.settings.prefs.edit().putBoolean("pad_switch", !LauncherPrefs.isPad).commit();
        Launcher launcher = ((LauncherApplication) owner.settings.getApplication()).getLauncher();
        LauncherModel.clearWorkspace(launcher, true);
        launcher.restartLauncher();
    }
}
