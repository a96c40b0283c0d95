package cn.belrotor.theme2;

import android.content.ComponentName;

/**
 * Key of a component in the theme tables: its flattened name, or null for no component.
 */
public class ComponentKeys {
    public static String toKey(ComponentName component) {
        return component != null ? component.flattenToShortString() : null;
    }
}
