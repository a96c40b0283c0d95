/*
 * Reads Wi-Fi state and turns Wi-Fi on or off through the WifiManager. Each state query compares
 * the current state with one WIFI_STATE constant and answers false when no manager was obtained.
 * Enabling and disabling share one path: the direct switch is tried first.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Wi-Fi state and switch. From Android 10 the host may refuse apps the switch; the system's Wi-Fi
 * panel opens instead.
 */
public class WifiController {
    private final Context context;
    private final WifiManager wifiManager;

    public WifiController(Context context) {
        this.context = context;
        // Taken from the application context, so the manager is not bound to the caller's
        // activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean isWifiEnabling() {
        return wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }

    public void enableWifi() {
        setWifiEnabled(true);
    }

    public void disableWifi() {
        setWifiEnabled(false);
    }

    private void setWifiEnabled(boolean enabled) {
        // Success ends the call here; a refusal or a missing manager falls through to the panel.
        if (wifiManager != null && wifiManager.setWifiEnabled(enabled)) {
            return;
        }
        // Below API 29 a refused switch does nothing more.
        if (Build.VERSION.SDK_INT >= 29) {
            Intent panel = new Intent(Settings.Panel.ACTION_WIFI);
            // NEW_TASK is needed because the stored context may not be an activity.
            panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(panel);
        }
    }
}
