/*
 * A process-wide singleton that listens for Wi-Fi state and connectivity broadcasts and passes
 * each one to a single WifiCallback. register must run before any event can arrive, and it does
 * nothing while already registered. unregister clears the stored context so that register works
 * again. A Wi-Fi state broadcast passes on its state extra; every other action received counts as
 * a connectivity change and reports whether mobile data is enabled.
 */
package cn.belrotor.launcher2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Registered once at run time; passes Wi-Fi state and mobile data changes to one callback.
 */
public class WifiStatusReceiver extends BroadcastReceiver {
    private static WifiStatusReceiver instance;
    private WifiCallback callback;
    private Context registeredContext;

    /**
     * Synchronized, so threads that race on first use all get the same instance.
     */
    public static synchronized WifiStatusReceiver getInstance() {
        if (instance == null) {
            instance = new WifiStatusReceiver();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback; with null, events are dropped but the receiver stays
     * registered.
     */
    public void setCallback(WifiCallback callback) {
        this.callback = callback;
    }

    public void register(Context context) {
        if (registeredContext != null) {
            return;
        }
        // The application context is stored, so the registration does not hold an activity.
        registeredContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registeredContext.registerReceiver(this, filter);
    }

    public void unregister() {
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(this);
            registeredContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A broadcast without the extra reports WIFI_STATE_UNKNOWN.
            callback.onWifiStatusChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN));
        } else {
            // Mobile data is read fresh on each broadcast and is not taken from the intent.
            callback.onMobileDataChanged(new MobileDataHelper(context).isMobileDataEnabled());
        }
    }
}
