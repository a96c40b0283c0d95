/*
 * Two theme manager string resource ids under short names.
 */
package cn.belrotor.theme.manager;

import mobi.ralvoto.launcher7hdpro.R;

public final class Strings {
    public static final int themeUninstalled = R.string.theme_uninstalled;
    public static final int themesTitle = R.string.themes_title;
}
