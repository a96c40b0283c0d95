package cn.belrotor.launcher2;

import cn.belrotor.launcher2.itemcache.ItemCache;

class WidgetRefreshTask implements Runnable {

	final PackageChangeTask task;

	WidgetRefreshTask(PackageChangeTask task) {

		this.task = task;

	}

	public void run() {

		// Posted for operation 6; adds the default entries to the item cache.
		ItemCache.getInstance(LauncherModel.application).addDefaultItems();

	}

}
