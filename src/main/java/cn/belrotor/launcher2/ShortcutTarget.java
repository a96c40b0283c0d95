package cn.belrotor.launcher2;

import android.content.ComponentName;

/**
 * Shortcut target, for recognize the shortcut that inside toolbar.
 */
class ShortcutTarget {
    /**
     * Value stored per intent in the ToolbarShortcutManager target map.
     */
    ComponentName component;
    String labelResName;

    public ShortcutTarget(ComponentName componentName, String label) {
        component = componentName;
        labelResName = label;
    }
}
