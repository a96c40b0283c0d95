package cn.belrotor.launcher2.util;

/**
 * A simple on state changed listener interface.
 */
public interface OnStateChangedListener {
    public void onStateChanged(boolean isOn);
}
