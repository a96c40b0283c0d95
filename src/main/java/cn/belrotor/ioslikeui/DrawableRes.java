/*
 * Names the drawable ids for list item backgrounds, normal and last row, and for single, left,
 * right and stacked dialog buttons.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

public class DrawableRes {
    public static final int BG_LAST = R.drawable.ioslikeui_item_bg_last;
    public static final int BG_NORMAL = R.drawable.ioslikeui_item_bg;
    public static final int buttonBackground = R.drawable.ioslikeui_dialog_button;
    public static final int buttonLeftBackground = R.drawable.ioslikeui_dialog_button_left;
    public static final int buttonRightBackground = R.drawable.ioslikeui_dialog_button_right;
    public static final int buttonStackedBackground = R.drawable.ioslikeui_dialog_button_stacked;
}
