/*
 * Short names for the theme manager's app list and download string resource ids; pass them to
 * getString for the text.
 */
package cn.belrotor.theme.manager;

import mobi.ralvoto.launcher7hdpro.R;

public final class StringIds {
    public static final int appListTitle = R.string.theme_app_list_title;
    public static final int downloading = R.string.theme_downloading;
    public static final int downloadComplete = R.string.theme_download_complete;
    public static final int downloadFailed = R.string.theme_download_failed;
}
