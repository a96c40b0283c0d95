/*
 * Switch for toolbar animation effects, kept under its key in "home_settings" and on until
 * changed.
 */
package cn.belrotor.launcher2.ui.ios.cb;

/**
 * Toolbar animation effects.
 */
public class EffectsAnimationSwitchCb extends PreferenceSwitchCb {
    public EffectsAnimationSwitchCb() {
        super("effects_ani_switch", true);
    }
}
