/*
 * Runnable that passes removed apps to bindAppsRemoved. It first compares its stored callbacks
 * with the model's current ones and does nothing if they differ.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class AppsRemovedNotifier implements Runnable {

	final ArrayList<SortableItem> removedApps;

	final BindCallbacks callbacks;

	final PackageChangeTask task;

	AppsRemovedNotifier(PackageChangeTask task, BindCallbacks callbacks,
			ArrayList<SortableItem> removedApps) {

		this.task = task;

		this.callbacks = callbacks;

		this.removedApps = removedApps;

	}

	public void run() {

		if (callbacks == task.model.mCallbacks.get()) {

			callbacks.bindAppsRemoved(removedApps);

		}

	}

}
