/*
 * Download listener for one remote AppInfo, created per download by
 * ApkInstallActivity.startDownload. It flips the item's checked flag and progress state, which
 * AppListAdapter reads to show a progress bar, and refreshes the list on each change. On success
 * it records the downloaded file path and starts installation through the activity; on any failure
 * it shows a toast.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.belrotor.launcher2.service.AppDownloadTask;
import cn.belrotor.launcher2.service.DownloadListener;

import mobi.ralvoto.launcher7hdpro.R;

class DownloadCallback implements DownloadListener {
	final ApkInstallActivity activity;
	final AppInfo app;
	
	DownloadCallback(ApkInstallActivity activity, AppInfo app) {
		this.activity = activity;
		this.app = app;
	}
	
	private void resetDownloadState() {
		// Clearing checked returns the row to its normal install view.
		app.setChecked(false);
		((AppListAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void onPrepare() {
	}

	@Override
	public void onStart(String url) {
		((AppListAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
		// State 0 starts the row's progress bar from empty.
		app.setChecked(true);				app.setState(0);
	}

	@Override
	public void onCancelled(String url) {
		resetDownloadState();
	}

	@Override
	public void onFinished(String url, int result) {
		resetDownloadState();
		
		switch(result) {
		// Result 0 is success; any other value, not only 1, falls through to the error toast.
		case 0:
			final String path = AppDownloadTask.getFilePath(app.getUrl());
			if (path != null) {
				app.setFilePath(path);
				activity.installApk(app);
			}
			break;
			
		default:
		case 1:
			Toast.makeText(activity, app.getLabel()+" "+activity.getString(R.string.promot_download_error_msg), Toast.LENGTH_SHORT).show();
			break;
		}
		
		AppDownloadTask task = app.loader;
		// The listener may run before the task itself reaches FINISHED, so an unfinished task is
		// cancelled here.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}

	@Override
	public void onProgress(String url, int progress) {
		int state = app.getState();
		// Refreshes only when progress enters a new tens bucket: from state 23, progress 29 gives
		// 2 < 2 and is skipped, while 31 gives 2 < 3 and is stored, limiting list refreshes to
		// about ten per download.
		if (state / 10 < (progress / 10)) {
			app.setState(progress);
			((AppListAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
		}
	}
}
