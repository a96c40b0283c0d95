/*
 * Gives short names to the app's layout resource ids for the settings screen, its option rows, and
 * the dialog variants and their content layouts.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

public class LayoutRes {
    public static final int contentLayout = R.layout.ioslikeui_settings_main;
    public static final int ITEM_LAYOUT = R.layout.ioslikeui_option_item;
    public static final int dialogSideBySide = R.layout.ioslikeui_dialog;
    public static final int dialogStacked = R.layout.ioslikeui_dialog_stacked;
    public static final int content = R.layout.ioslikeui_dialog_content;
    public static final int contentVerticalButtons = R.layout.ioslikeui_dialog_content_vertical;
}
