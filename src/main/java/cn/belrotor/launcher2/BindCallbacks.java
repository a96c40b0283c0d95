package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * What the model and its loader tell the home screen (the Launcher activity). The bind calls are
 * posted on the model's worker queue, which runs on the main thread; bindSystemItems and
 * flushModel may also come from the loader thread.
 */
public interface BindCallbacks {

    /** All launchable apps, after a full load; force is true on the first load. */
    void bindApps(ArrayList<AppInfo> apps, boolean force);

    /** New apps (type 1) that have no item on the desktop or in a folder yet. */
    void bindAppsAdded(ArrayList apps);

    /** Apps removed from the device (type 3). */
    void bindAppsRemoved(ArrayList<SortableItem> apps);

    /** Apps added, changed or not yet claimed by an item; type 1 enables, 4 disables, others remove. */
    void bindAppsUpdated(ArrayList<SortableItem> apps);

    /** Desktop and dock items, items[start] .. items[end - 1]. */
    void bindItems(ArrayList<ItemInfo> items, int start, int end);

    /** The full list of desktop and dock items, given before the batches. */
    void bindSystemItems(ArrayList<ItemInfo> items);

    /** Apps that became unavailable (type 4) or were removed (type 3). */
    void bindUnavailableApps(ArrayList<SortableItem> apps, boolean unavailable);

    /** One shortcut bound on its own, placed by its page (widget pages are -100 and below). */
    void bindShortcut(ShortcutInfo info);

    /** A widget of the widget page; an already bound widget has its position saved. */
    void bindAppWidget(LauncherAppWidgetInfo info);

    /** Drops every bound view before the model is reloaded. */
    void flushModel();

    /** True while the home screen is resumed. */
    boolean isResumeDone();

    /** Called before the model moves the given items to new pages and cells. */
    void prepareRearrange(ArrayList<ItemInfo> items);

    /** Called before the item batches of a load, and after a restore. */
    void refreshDesktop();

    /** The load has finished. */
    void setBindFlag(boolean force);

    /** Apps whose desktop items are already bound: their labels are refreshed. */
    void updateApps(ArrayList<AppInfo> apps, boolean force);
}
