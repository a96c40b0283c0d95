package cn.belrotor.launcher2.ui.ios.cb;

/**
 * Vibration on touch (read by the drag controller).
 */
public class TouchVibrationSwitchCb extends PreferenceSwitchCb {
    public TouchVibrationSwitchCb() {
        super("touch_vibration_switch", true);
    }
}
