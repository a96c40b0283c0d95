/*
 * Adapts the clock drawing in DynamicIconFactory to the IconProvider contract. getIcon and
 * decorate delegate to its clock methods, and availability is read from the theme manager's
 * isLabelBold flag.
 */
package cn.belrotor.launcher2;

import android.graphics.Bitmap;

import cn.belrotor.theme2.IconThemeManager;

/**
 * 时钟图标提供器，用于获取时钟动态图标
 */
public class ClockIconProvider implements IconProvider {

    @Override
    public Bitmap getIcon(LauncherApplication app) {
        return DynamicIconFactory.getClockIcon(app);
    }

    @Override
    public Bitmap decorate(LauncherApplication app, Bitmap bg) {
        return DynamicIconFactory.drawClock(app, bg);
    }

    @Override
    public boolean isAvailable() {
        IconThemeManager provider = LauncherApplication.getIconProvider();
        return provider.isLabelBold();
    }
}
