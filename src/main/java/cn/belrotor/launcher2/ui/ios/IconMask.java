package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.theme2.IconThemeManager;

/**
 * Whether a theme icon still needs the theme's mask: 0 when the theme draws its own icon for the
 * component (or uses no mask), 1 when the icon must be masked to match the theme.
 */
public class IconMask {
    public static int getMaskMode(String iconKey) {
        IconThemeManager theme = LauncherApplication.getIconProvider();
        if (theme == null || iconKey == null || !theme.usesIconMask()) {
            return 0;
        }
        ComponentName component = ComponentName.unflattenFromString(iconKey);
        return component != null && theme.hasComponent(component) ? 0 : 1;
    }
}
