/*
 * Forwards package install, replace and remove broadcasts to a Handler as messages carrying the
 * intent's data string. Until setHandler is given a handler, broadcasts are only logged.
 */
package cn.belrotor.theme.manager.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AppInstalledReceiver extends BroadcastReceiver {
    private Handler handler = null;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("ApkInstallReceiver", "onReceive");
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            if (handler != null) {
                String data = intent.getDataString();
                Log.d("ApkInstallReceiver", "data=" + data);
                // Added and replaced packages share message code 8, while removals use 9. For
                // package broadcasts the data string has the form package:<name>.
                Message m = handler.obtainMessage(8, data);
                handler.sendMessage(m);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (handler != null) {
                String data = intent.getDataString();
                Log.d("ApkInstallReceiver", "data=" + data);
                Message m = handler.obtainMessage(
                        9, data);
                handler.sendMessage(m);
            }
        }
    }
}
