/*
 * Switch for blurred backgrounds, kept under its key in "home_settings" and off by default.
 */
package cn.belrotor.launcher2.ui.ios.cb;

/**
 * Blurred backgrounds.
 */
public class BlurAnimationSwitchCb extends PreferenceSwitchCb {
    public BlurAnimationSwitchCb() {
        super("effects_blur_switch", false);
    }
}
