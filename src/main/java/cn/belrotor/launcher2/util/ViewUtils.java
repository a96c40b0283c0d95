package cn.belrotor.launcher2.util;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {
    /** Puts the view on a hardware layer while it animates, or back to none. */
    public static void setHardwareLayer(View view, boolean enabled) {
        view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }
}
