/*
 * Exposes the divider color resource id to the ioslikeui package.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

public class AppResourceIds {
    public static final int dividerColor = R.color.ioslikeui_divider;
}
