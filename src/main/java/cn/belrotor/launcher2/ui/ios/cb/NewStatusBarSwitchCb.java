package cn.belrotor.launcher2.ui.ios.cb;

/**
 * Full-screen status bar of the notifications plugin.
 */
public class NewStatusBarSwitchCb extends PreferenceSwitchCb {
    public NewStatusBarSwitchCb() {
        super("statusbar_switch", false);
    }
}
