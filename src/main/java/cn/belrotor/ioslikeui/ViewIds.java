/*
 * Six fields, one per dialog part, each copying an id from the app's R class.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * View ids of the dialog layouts (LayoutRes.dialogSideBySide, dialogStacked, content).
 */
public class ViewIds {
    public static final int title = R.id.dialog_title;
    public static final int background = R.id.dialog_background;
    public static final int content = R.id.dialog_content;
    public static final int message = R.id.dialog_message;
    public static final int icon = R.id.dialog_icon;
    public static final int buttons = R.id.dialog_buttons;
}
