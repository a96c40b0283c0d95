/*
 * Runnable that hands a list of added apps to bindAppsAdded. It skips the call if the loader's
 * model has since switched to different callbacks.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class AppsAddedNotifier implements Runnable {

	final ArrayList mAddedApps;

	final LoaderTask mTask;

	final BindCallbacks mCallbacks;

	AppsAddedNotifier(LoaderTask task, BindCallbacks callbacks,
			ArrayList addedApps) {

		mTask = task;

		mCallbacks = callbacks;

		mAddedApps = addedApps;

	}

	public void run() {

		if (mCallbacks == mTask.model.mCallbacks.get()) {

			mCallbacks.bindAppsAdded(mAddedApps);

		}

	}

}
