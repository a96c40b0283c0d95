/*
 * Runnable that stores false as the application's theme-changed preference flag.
 */
package cn.belrotor.launcher2;

import cn.belrotor.theme.manager.util.ThemePrefs;

class ThemeReloadTask implements Runnable {

	final LoaderTask mTask;

	ThemeReloadTask(LoaderTask task) {

		mTask = task;

	}

	public void run() {

		ThemePrefs.setChanged(LauncherModel.application, false);

	}

}
