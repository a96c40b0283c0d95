package cn.belrotor.launcher2.ui.ios.cb;

/**
 * Other apps may add shortcuts to the home screen.
 */
public class ShortcutEnableSwitchCb extends PreferenceSwitchCb {
    public ShortcutEnableSwitchCb() {
        super("shortcut_enable", true);
    }
}
