/*
 * Stand-in for the maker's plugin host (mobi.ralvoto.launchercommon.plugin), which is not served.
 * Plugins are separate apps answering plugin actions; this stand-in tells them to switch on or
 * off by broadcasting the action with the extras "enable" and "flags".
 */
package mobi.ralvoto.launchercommon.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

public class PluginHost {
    private final Context context;

    public PluginHost(Context context) {
        this.context = context;
    }

    public boolean isPluginAvailable(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void enablePlugin(String action, boolean enable, int flags, Bundle extras) throws RemoteException {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("enable", enable);
        intent.putExtra("flags", flags);
        context.sendBroadcast(intent);
    }

    public void disablePlugin(String action, int flags) throws RemoteException {
        enablePlugin(action, false, flags, null);
    }
}
