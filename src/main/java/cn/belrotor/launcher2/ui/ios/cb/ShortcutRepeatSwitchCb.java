package cn.belrotor.launcher2.ui.ios.cb;

/**
 * A shortcut may be added again when the home screen already has it.
 */
public class ShortcutRepeatSwitchCb extends PreferenceSwitchCb {
    public ShortcutRepeatSwitchCb() {
        super("shortcut_enable_repeat", true);
    }
}
