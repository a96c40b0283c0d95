package cn.belrotor.launcher2.component;

import android.content.ComponentName;

import cn.belrotor.launcher2.itemcache.ItemCache;

/**
 * Components whose icons an old theme drew wrongly and that are rechecked on load: clock
 * (shortcut) components and calendar (system) components.
 */
public final class ComponentFilter {
    private ComponentFilter() {
    }

    public static boolean matchesShortcut(ComponentName component) {
        return ItemCache.isShortcutComponent(component);
    }

    public static boolean matchesWidget(ComponentName component) {
        return ItemCache.isSystemComponent(component);
    }
}
