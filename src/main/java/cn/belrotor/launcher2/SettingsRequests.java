package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Carries out what the preference screen (Settings) left in "home_settings" for the launcher:
 * settings_backup writes the desktop to the backup file, settings_restore loads the backup back
 * into the desktop, settings_reset returns to the default desktop. Each flag is acted on once.
 */
final class SettingsRequests {
    static final String BACKUP_NAME = "ralvoto_launcher_backup";

    private SettingsRequests() {
    }

    static void apply(Launcher launcher) {
        SharedPreferences prefs = launcher.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        boolean backup = "1".equals(prefs.getString("settings_backup", null));
        boolean restore = "1".equals(prefs.getString("settings_restore", null));
        boolean reset = "1".equals(prefs.getString("settings_reset", null));
        if (!backup && !restore && !reset) {
            return;
        }
        prefs.edit().remove("settings_backup").remove("settings_restore").remove("settings_reset").commit();
        if (backup) {
            ItemDataBackup.exportBackup(launcher, BACKUP_NAME);
        }
        if (restore) {
            launcher.getModel().restoreBackup(launcher);
        }
        if (reset) {
            // With no rows left the loader lays the installed apps out as on a first start.
            LauncherModel.clearWorkspace(launcher, true);
            launcher.restartLauncher();
        }
    }
}
