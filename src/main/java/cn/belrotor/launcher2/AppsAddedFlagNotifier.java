/*
 * Runnable that passes a list of apps to bindUnavailableApps with true. It does so only if those
 * callbacks are still the model's current ones when it runs.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class AppsAddedFlagNotifier implements Runnable {

	final ArrayList<SortableItem> addedApps;

	final BindCallbacks callbacks;

	final PackageChangeTask task;

	AppsAddedFlagNotifier(PackageChangeTask task, BindCallbacks callbacks,
			ArrayList addedApps) {

		this.task = task;

		this.callbacks = callbacks;

		this.addedApps = addedApps;

	}

	public void run() {

		if (callbacks == task.model.mCallbacks.get()) {

			callbacks.bindUnavailableApps(addedApps, true);

		}

	}

}
