package cn.belrotor.launcher2;

/**
 * Legacy clock app entry type: only its class name is still met, in the item-class extra of old rows,
 * where ItemCache.tagShortcutIntent maps it onto AppItemInfo with a dynamic icon style.
 */
public class ClockItemInfo extends AppItemInfo {
    private boolean dragging;

    /**
     * While dragged, the clock face is not redrawn.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
