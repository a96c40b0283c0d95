package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The plugins' pages on the widget page. An installed plugin (a package in
 * Launcher.pluginReceiverMap) whose page is enabled in "plugin_toggle" (plugin_page_enable_
 * + package) gets a page of its own holding its app widget; switching the page off or removing
 * the plugin takes its page away. A change of a toggle reloads the plugin pages. Pages exist only
 * in the paged widget layout (widget pages shown, not layout mode 3).
 */
class PluginPages implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final String KEY = "plugin_page_enable_";

    final Launcher launcher;
    final AppWidgetHost host;
    final SharedPreferences toggles;
    final HashMap<String, AppWidgetHostView> pages = new HashMap<String, AppWidgetHostView>();

    PluginPages(Launcher launcher, AppWidgetHost host) {
        this.launcher = launcher;
        this.host = host;
        toggles = launcher.getSharedPreferences("plugin_toggle", Context.MODE_PRIVATE);
        toggles.registerOnSharedPreferenceChangeListener(this);
        reload();
    }

    void stop() {
        toggles.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key != null && key.startsWith(KEY)) {
            launcher.reloadPluginPages();
        }
    }

    private boolean isEnabled(String pkg) {
        return Launcher.pluginReceiverMap.containsKey(pkg) && toggles.getBoolean(KEY + pkg, false);
    }

    void reload() {
        if (Launcher.layoutMode == 3 || !(launcher.getWorkspace().getWidgetContainer() instanceof WidgetGroupContainer)) {
            return;
        }
        WidgetGroupContainer container = (WidgetGroupContainer) launcher.getWorkspace().getWidgetContainer();
        Iterator<Map.Entry<String, AppWidgetHostView>> it = pages.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AppWidgetHostView> page = it.next();
            if (!isEnabled(page.getKey())) {
                View layout = (View) page.getValue().getParent();
                container.deleteWidget(page.getValue());
                container.removeEmptyPage(container.indexOfChild(layout) - 1);
                host.deleteAppWidgetId(page.getValue().getAppWidgetId());
                it.remove();
            }
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(launcher);
        for (AppWidgetProviderInfo provider : manager.getInstalledProviders()) {
            String pkg = provider.provider.getPackageName();
            if (pages.containsKey(pkg) || !isEnabled(pkg)) {
                continue;
            }
            int id = host.allocateAppWidgetId();
            AppWidgetHostView view = manager.bindAppWidgetIdIfAllowed(id, provider.provider)
                    ? host.createView(launcher, id, provider) : null;
            if (view != null) {
                // The whole of a new last page.
                int[] span = container.computeSpan(Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                launcher.getWorkspace().addWidgetToContainer(view, 0, 0, span[0], span[1],
                        WidgetGroupContainer.negateIndex(container.getPageCount()), true);
            }
            if (view != null && view.getParent() != null) {
                pages.put(pkg, view);
            } else {
                host.deleteAppWidgetId(id);
            }
        }
    }
}
