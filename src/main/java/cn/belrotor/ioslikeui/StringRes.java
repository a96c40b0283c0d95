/*
 * String ids of the two dialog buttons: ok first, cancel second.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

public class StringRes {
    public static final int firstButtonText = R.string.ok;
    public static final int secondButtonText = R.string.cancel;
}
