/*
 * Applies a package change to the model's folder cache and reports the results to the launcher.
 * run holds the folder cache lock while it updates the cache by operation code. It then takes the
 * cache's new, unavailable and other-app lists, replacing each non-empty one with a fresh list so
 * that later changes start empty. If the model has current callbacks, it posts notifier runnables
 * to the model's worker, and each of those rechecks the callbacks before binding.
 */
package cn.belrotor.launcher2;

import android.content.Context;

import cn.belrotor.launcher2.util.LogUtils;

import java.util.ArrayList;

class PackageChangeTask implements Runnable {

	int operation;

	String[] packages;

	final LauncherModel model;

	public PackageChangeTask(LauncherModel model, int op, String[] packages) {

		this.model = model;

		this.operation = op;

		this.packages = packages;

	}

	public void run() {

		final LauncherApplication app = LauncherModel.application;

		// A null package array counts as zero packages, so the loops below do nothing.
		final int N = packages == null ? 0 : packages.length;

		synchronized (model.mFolderCache) {

			switch (operation) {

			// add
			case 1:

				for (int i = 0; i < N; i++) {

					// Add skips any package the model judges to be a system package.
					if (!LauncherModel.isSystemPackage(app, packages[i])) {

						LogUtils.logError("Launcher.Model", "mAllAppsList.addPackage "
								+ packages[i]);

						model.mFolderCache.updatePackage(app, packages[i]);

					}

				}

				break;

			// update
			case 2:

				for (int i = 0; i < N; i++) {

					LogUtils.logError("Launcher.Model", "mAllAppsList.updatePackage "
							+ packages[i]);

					// Update refreshes the flags first. When that returns false, the package's
					// entries are marked removed before updatePackage runs.
					if (model.mFolderCache.refreshAppFlags(app, packages[i])) {

						model.mFolderCache.updatePackage(app, packages[i]);

					} else {

						model.mFolderCache.markRemoved(packages[i]);

						model.mFolderCache.updatePackage(app, packages[i]);

					}

				}

				break;

			// remove
			case 3:

				for (int i = 0; i < N; i++) {

					LogUtils.logError("Launcher.Model",
							"mAllAppsList.removePackage OP_REMOVE"
									+ packages[i]);

					model.mFolderCache.markRemoved(packages[i]);

				}

				break;

			// unavailable
			case 4:

				for (int i = 0; i < N; i++) {

					LogUtils.logError("Launcher.Model",
							"mAllAppsList.removePackage OP_UNAVAILABLE"
									+ packages[i]);

					model.mFolderCache.markUnavailable(packages[i]);

				}

				break;

			// Operation 5 clears legacy items and touches no package.
			case 5:

				model.clearLegacyItems(app);

				break;

			default:

				break;

			}

			ArrayList<SortableItem> addedApps = null;

			if (model.mFolderCache.newApps.size() > 0) {

				addedApps = model.mFolderCache.newApps;

				model.mFolderCache.newApps = new ArrayList<SortableItem>();

			}

			ArrayList<SortableItem> unavailableApps = null;

			if (model.mFolderCache.unavailableApps.size() > 0) {

				unavailableApps = model.mFolderCache.unavailableApps;

				model.mFolderCache.unavailableApps = new ArrayList<SortableItem>();

			}

			ArrayList<SortableItem> removedApps = null;

			if (model.mFolderCache.otherApps.size() > 0) {

				removedApps = model.mFolderCache.otherApps;

				model.mFolderCache.otherApps = new ArrayList<SortableItem>();

			}

			BindCallbacks callbacks = null;

			if (model.mCallbacks != null) {

				callbacks = (BindCallbacks) model.mCallbacks.get();

			}

			// With no callbacks, the collected lists are dropped, because they were already
			// swapped out of the cache above.
			if (callbacks == null) {

				LogUtils.logWarn("Launcher.Model",
						"Nobody to tell about the new app.  Launcher is probably loading.");

			} else {

				// Operation 6 matches no case in the switch; it only posts the widget refresh task
				// here.
				if (operation == 6) {

					model.mWorker.post(new WidgetRefreshTask(
							PackageChangeTask.this));

				}

				if (unavailableApps != null) {

					model.mWorker
							.post(new AppsAddedFlagNotifier(
									PackageChangeTask.this, callbacks,
									unavailableApps));

				}

				if (addedApps != null) {

					// Shortcuts are updated with the current callbacks cast to Context before the
					// changed-apps notifier is posted.
					if (model.mCallbacks.get() != null) {

						model.updateMatchingShortcuts(
								(Context) model.mCallbacks.get(), addedApps);

					}

					model.mWorker.post(new AppsChangedNotifier(PackageChangeTask.this, callbacks,
									addedApps));

				}

				if (removedApps != null) {

					model.mWorker
							.post(new AppsRemovedNotifier(PackageChangeTask.this,
									callbacks, removedApps));

				}

			}
		}
	}
}
