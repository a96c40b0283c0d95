package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import mobi.ralvoto.launchercommon.plugin.PluginHost;

/**
 * Unread counts from the unread-message plugin. resolve(component) asks the plugin for a count;
 * the plugin answers with the broadcast ACTION_UNREAD_CHANGED (extras "component", flattened,
 * and "count"), which observers get as a ComponentEvent.
 */
public class PluginMessenger implements ItemSource {
    static final String ACTION_UNREAD = "mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG";
    static final String ACTION_UNREAD_CHANGED = ACTION_UNREAD + "_CHANGED";

    private static PluginMessenger instance;

    private final PluginHost host;
    private final ArrayList<ItemChangeObserver> observers = new ArrayList<ItemChangeObserver>();

    private PluginMessenger(PluginHost host) {
        this.host = host;
        Context context = LauncherModel.application;
        if (context != null) {
            IntentFilter filter = new IntentFilter(ACTION_UNREAD_CHANGED);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(new UnreadCountReceiver(this), filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(new UnreadCountReceiver(this), filter);
            }
        }
    }

    /**
     * A new messenger for this start of the application, so the plugin's answers reach it.
     */
    static synchronized void start(PluginHost host) {
        instance = new PluginMessenger(host);
    }

    /**
     * While the unread plugin is on, the item (an app's icon) follows the plugin's count for its
     * component: it is tracked and the plugin is asked for the count.
     */
    static void track(Launcher launcher, ItemInfo item) {
        Intent intent = item.getIntent();
        if (!Launcher.isUnreadPluginEnabled() || intent == null || intent.getComponent() == null) {
            return;
        }
        PluginMessenger messenger = getInstance(null);
        ItemUpdateTracker.getInstance(launcher).attach(messenger, item);
        messenger.resolve(intent.getComponent());
    }

    public static synchronized PluginMessenger getInstance(PluginHost host) {
        if (instance == null) {
            instance = new PluginMessenger(host);
        }
        return instance;
    }

    @Override
    public void addObserver(ItemChangeObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    @Override
    public void removeObserver(ItemChangeObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Asks the plugin for the count of the given component; the answer comes by broadcast.
     */
    @Override
    public Object resolve(Object param) {
        if (host != null && param instanceof ComponentName) {
            Bundle extras = new Bundle();
            extras.putString("component", ((ComponentName) param).flattenToString());
            try {
                host.enablePlugin(ACTION_UNREAD, true, 1, extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    void onCountChanged(ComponentName component, int count) {
        ArrayList<ItemChangeObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<ItemChangeObserver>(observers);
        }
        ComponentEvent event = new ComponentEvent(component, count);
        for (ItemChangeObserver observer : copy) {
            observer.onValueChanged(this, event);
        }
    }
}
