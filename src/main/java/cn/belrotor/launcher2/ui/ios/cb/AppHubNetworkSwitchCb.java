package cn.belrotor.launcher2.ui.ios.cb;

/**
 * App Hub downloads over WLAN only.
 */
public class AppHubNetworkSwitchCb extends PreferenceSwitchCb {
    public AppHubNetworkSwitchCb() {
        super("app_hub_wlan_only", false);
    }
}
