package cn.belrotor.launcher2;

import android.provider.BaseColumns;

/**
 * Column names of the favorites table.
 */
public interface LauncherSettingsColumns extends BaseColumns {
    String TITLE = "title";
    String CUSTOM_TITLE = "customTitle";
    String INTENT = "intent";
    String CONTAINER = "container";
    String SCREEN = "screen";
    String CELLX = "cellX";
    String CELLY = "cellY";
    String SPANX = "spanX";
    String SPANY = "spanY";
    String ITEM_TYPE = "itemType";
    String APPWIDGET_ID = "appWidgetId";
    String ICON_TYPE = "iconType";
    String ICON_PACKAGE = "iconPackage";
    String ICON_RESOURCE = "iconResource";
    String ICON = "icon";
    String INSTALL_TIME = "installTime";
    String CUSTOM_ICON_PATH = "customIconPath";
    String TASKBAR_ORDER = "taskbarOrder";
}
