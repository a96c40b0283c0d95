/*
 * Exposes the dialog button gap dimension resource id to this package.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

public class DimenRes {
    public static final int buttonGap = R.dimen.ioslikeui_button_gap;
}
