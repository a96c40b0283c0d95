/*
 * Short constant names for the theme manager's dimension resource ids. Each value is an R.dimen
 * id, not a pixel size; it must be resolved through Resources before use.
 */
package cn.belrotor.theme.manager;

import mobi.ralvoto.launcher7hdpro.R;

public final class Dimens {
    public static final int buttonSpaceGrid = R.dimen.theme_button_space_grid;
    public static final int buttonSpaceHorizontal = R.dimen.theme_button_space_horizontal;
    public static final int buttonSpaceVertical = R.dimen.theme_button_space_vertical;
    public static final int galleryPaddingTop = R.dimen.theme_gallery_padding_top;
    public static final int pageHeight = R.dimen.theme_page_height;
    public static final int titleTextSize = R.dimen.theme_title_text_size;
}
