package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.belrotor.launcher2.itemcache.ItemCache;

/**
 * Registered by the Launcher while it is shown: each minute's tick redraws the live clock icons.
 */
class ClockTickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ItemCache.getInstance((LauncherApplication) context.getApplicationContext()).addShortcuts();
    }
}
