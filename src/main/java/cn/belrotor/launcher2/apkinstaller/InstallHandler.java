/*
 * Handler on the activity's thread for the messages ApkInstallReceiver sends. For message 1 it
 * compares the broadcast's "package:<name>" string, ignoring case, with the activity's pendingApp,
 * and on a match marks that item installed, refreshes the list and clears pendingApp.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.os.Handler;
import android.os.Message;

class InstallHandler extends Handler {
	final ApkInstallActivity activity;
	InstallHandler(ApkInstallActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			
			String pkg = String.valueOf(msg.obj);
			if (pkg != null) {
				if (activity.pendingApp != null) {
					if (pkg.equalsIgnoreCase("package:" + (activity.pendingApp.getPackageName()))) {
						activity.pendingApp.setInstalled(true);
						final AppListAdapter adt = (AppListAdapter) activity.listView.getAdapter();
						adt.notifyDataSetChanged();
						// Clearing it means later package-added broadcasts are ignored until
						// another row is clicked.
						activity.pendingApp = null;
					}
				}
			}
			break;
		}
		super.handleMessage(msg);
	}
}
