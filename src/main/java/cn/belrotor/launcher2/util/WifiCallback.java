package cn.belrotor.launcher2.util;

/**
 * Told by WifiStatusReceiver when Wi-Fi (a WifiManager.WIFI_STATE_* value) or mobile data changes.
 */
public interface WifiCallback {
    void onWifiStatusChanged(int stateOrError);
    void onMobileDataChanged(boolean enable);
}
