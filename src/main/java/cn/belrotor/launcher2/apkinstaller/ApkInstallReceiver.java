/*
 * Broadcast receiver that turns package-added broadcasts into message 1 on a handler, carrying the
 * intent's data string "package:<name>". Removed and replaced packages are ignored, and a
 * connectivity broadcast with the network connected calls RemoteConfig.setOffline(true).
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;


public class ApkInstallReceiver extends BroadcastReceiver {
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			if (handler != null) {
				String packageInfo = intent.getDataString(); 
				// What 1 is the only code InstallHandler acts on.
				Message msg = handler.obtainMessage(1, packageInfo);
				handler.sendMessage(msg);
			}
		}
		else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
			|| action.equals(Intent.ACTION_PACKAGE_REPLACED)) {

		}
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (RemoteConfig.isNetworkConnected(context)) {
				RemoteConfig.setOffline(true);
			}
		} 
	}
}
