/*
 * Adapts DynamicIconFactory's date drawing to IconProvider. getIcon fetches the base date icon,
 * decorate paints today's date onto a background, and availability follows the theme manager's
 * isLabelVisible flag.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;

import cn.belrotor.theme2.IconThemeManager;

/**
 * 日期图标提供器，用于获取日期动态图标
 */
public class DateIconProvider implements IconProvider {

    @Override
    public Bitmap getIcon(LauncherApplication app) {
        return DynamicIconFactory.getDateIcon(app);
    }

    @Override
    public Bitmap decorate(LauncherApplication app, Bitmap bg) {
        return DynamicIconFactory.drawDate(app, bg);
    }

    @Override
    public boolean isAvailable() {
        IconThemeManager provider = LauncherApplication.getIconProvider();
        return provider.isLabelVisible();
    }
}
