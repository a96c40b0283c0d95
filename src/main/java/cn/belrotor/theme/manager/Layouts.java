/*
 * Maps short names to R.layout ids, so inflation calls elsewhere use these constants. The values
 * are ids, used when a layout is inflated.
 */
package cn.belrotor.theme.manager;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Layouts of the theme manager screens.
 */
public final class Layouts {
    public static final int appListLayout = R.layout.theme_app_list;
    public static final int changedIconSizeLayout = R.layout.theme_changed_icon_size;
    public static final int themeManager = R.layout.theme_manager;
    public static final int thumbnailItem = R.layout.theme_thumbnail_item;
    public static final int previewPage = R.layout.theme_preview_page;
}
