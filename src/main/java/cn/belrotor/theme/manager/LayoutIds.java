/*
 * Names two layout constants, the second taken from another package's generated R class.
 */
package cn.belrotor.theme.manager;

public final class LayoutIds {
    public static final int pageLayoutId = 2131492888;
    public static final int downloadNotification = mobi.ralvoto.launcher7hdpro.R.layout.theme_download_notification;
}
