package cn.belrotor.launcher2;

/**
 * Legacy calendar app entry type: only its class name is still met, in the item-class extra of old rows,
 * where ItemCache.tagShortcutIntent maps it onto AppItemInfo with a dynamic icon style.
 */
public class CalendarItemInfo extends AppItemInfo {
}
