/*
 * Calls setSortMode(false) on the running Launcher taken from the application object, closes any
 * open folder, and finishes the settings screen. getLauncher must return a non-null launcher here,
 * and returning true marks the click handled.
 */
package cn.belrotor.launcher2;

import android.preference.Preference;

import cn.belrotor.launcher2.util.LogUtils;

class SortModeClickListener implements Preference.OnPreferenceClickListener {
	final Settings settings;

	SortModeClickListener(Settings settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference p) {
		
		LogUtils.logDebug("Settings", "app_sort");
		
		LauncherApplication app = (LauncherApplication) settings.getApplication();
		Launcher launcher = app.getLauncher();
		launcher.setSortMode(false);
		launcher.closeOpenFolder();
		
		settings.finish();
		
		return true;
	}
}
