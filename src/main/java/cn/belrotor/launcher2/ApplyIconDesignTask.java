package cn.belrotor.launcher2;

import android.content.Intent;

import cn.belrotor.launcher2.itemcache.ItemCache;

import java.util.ArrayList;

/**
 * The icon designer's answer: the edited item's style goes to every item of the chosen scope and
 * is kept in the custom-icon table, or "restore defaults" takes the style off them; the chosen
 * dynamic icon goes to the edited item. Their icons are then redrawn.
 */
class ApplyIconDesignTask implements Runnable {
    final ItemCache cache;
    final Intent data;

    ApplyIconDesignTask(ItemCache cache, Intent data) {
        this.cache = cache;
        this.data = data;
    }

    public void run() {
        AtomItemInfo edited = (AtomItemInfo) data.getParcelableExtra("icon_shortcut_info");
        AtomItemInfo item = edited != null ? cache.findAtomById(edited.getItemId()) : null;
        if (item == null) {
            return;
        }
        boolean restore = data.getBooleanExtra("icon_designer_restore_default_key", false);
        IconStyleSettings style = restore ? null : edited.getIconStyle();
        if (!restore) {
            cache.setItemStyle(item, data.getIntExtra("dynamic_icon_value_key", 0));
        }
        TraversalMode mode = (TraversalMode) data.getSerializableExtra("apply_rules_value_key");
        ArrayList items = cache.traverseItemsFrom(mode, item);
        for (Object o : items) {
            AtomItemInfo atom = (AtomItemInfo) o;
            cache.setItemIcon(atom, style != null ? style.copy() : null);
            cache.removeItem(atom, true, true);
        }
    }
}
