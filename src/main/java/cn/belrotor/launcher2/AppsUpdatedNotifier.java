/*
 * Runnable that passes updated apps to bindAppsUpdated. It skips the call unless its callbacks are
 * still the ones held by the loader's model.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class AppsUpdatedNotifier implements Runnable {

	final LoaderTask mTask;

	final ArrayList<SortableItem> mUpdatedApps;

	final BindCallbacks mCallbacks;

	AppsUpdatedNotifier(LoaderTask task, BindCallbacks callbacks,
			ArrayList<SortableItem> updatedApps) {

		mTask = task;

		mCallbacks = callbacks;

		mUpdatedApps = updatedApps;

	}

	public void run() {

		if (mCallbacks == mTask.model.mCallbacks.get()) {

			mCallbacks.bindAppsUpdated(mUpdatedApps);

		}

	}

}
