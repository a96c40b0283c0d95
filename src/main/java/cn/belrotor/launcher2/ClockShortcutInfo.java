package cn.belrotor.launcher2;

/**
 * Legacy clock shortcut type: only its class name is still met, in the item-class extra of old rows,
 * where ItemCache.tagShortcutIntent maps it onto ShortcutInfo with a dynamic icon style.
 */
public class ClockShortcutInfo extends ShortcutInfo {
}
