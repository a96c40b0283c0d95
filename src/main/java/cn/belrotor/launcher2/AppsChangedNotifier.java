/*
 * Runnable that passes changed apps to bindAppsUpdated and then clears the folder cache's new-app
 * list. It does neither if the model's callbacks changed in the meantime.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class AppsChangedNotifier implements Runnable {

	final BindCallbacks callbacks;

	final ArrayList<SortableItem> changedApps;

	final PackageChangeTask task;

	AppsChangedNotifier(PackageChangeTask task, BindCallbacks callbacks,
			ArrayList<SortableItem> changedApps) {

		this.task = task;

		this.callbacks = callbacks;

		this.changedApps = changedApps;

	}

	public void run() {

		if (callbacks == task.model.mCallbacks.get()) {

			callbacks.bindAppsUpdated(changedApps);

			task.model.mFolderCache.clearNewApps();

		}

	}

}
