/*
 * Callback that receives a switch and its new on/off state.
 */
package cn.belrotor.ioslikeui;

public interface OnCheckedChangeListener {
    void onCheckedChanged(IosLikeToggleButton button, boolean isChecked);
}
