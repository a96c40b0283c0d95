/*
 * Holds the style resource id for the iOS-like dialog.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

public class StyleRes {
    public static final int dialog = R.style.IosLikeDialog;
}
