/*
 * Constant aliases for view ids in the theme manager layouts, so callers write ViewIds.applyButton
 * instead of R.id.theme_apply_button. Each value is a plain resource id for findViewById, and it
 * finds a view only in a layout that holds a view with that id.
 */
package cn.belrotor.theme.manager;

import mobi.ralvoto.launcher7hdpro.R;

public final class ViewIds {
    public static final int appList = R.id.theme_app_list;
    public static final int actionButton = R.id.theme_action_button;
    public static final int previewContainer = R.id.theme_preview_container;
    public static final int buttonBar = R.id.theme_button_bar;
    public static final int applyButton = R.id.theme_apply_button;
    public static final int deleteButton = R.id.theme_delete_button;
    public static final int navigationBar = R.id.theme_navigation_bar;
    public static final int themeGrid = R.id.theme_grid;
    public static final int themeGallery = R.id.theme_gallery;
    public static final int notificationIcon = R.id.theme_notification_icon;
    public static final int notificationText = R.id.theme_notification_text;
    public static final int notificationProgress = R.id.theme_notification_progress;
}
