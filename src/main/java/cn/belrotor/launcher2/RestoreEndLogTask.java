/*
 * Runnable that only writes a debug log line marking the end of a backup restore.
 */
package cn.belrotor.launcher2;

import cn.belrotor.launcher2.util.LogUtils;

class RestoreEndLogTask implements Runnable {

	final LoaderTask mTask;

	RestoreEndLogTask(LoaderTask task) {

		mTask = task;

	}

	public void run() {

		LogUtils.logDebug("Launcher.Model", "===========restore backup end===");

	}

}
