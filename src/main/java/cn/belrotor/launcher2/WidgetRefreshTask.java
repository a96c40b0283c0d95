package cn.belrotor.launcher2;

import cn.belrotor.launcher2.itemcache.ItemCache;

class WidgetRefreshTask implements Runnable {

	final PackageChangeTask task;

	WidgetRefreshTask(PackageChangeTask task) {

		this.task = task;

	}

	public void run() {

		// Posted for operation 6 (the date changed): redraws the calendar icons.
		ItemCache.getInstance(LauncherModel.application).addDefaultItems();

	}

}
