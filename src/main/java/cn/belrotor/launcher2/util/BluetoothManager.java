/*
 * Watches Bluetooth state for one listener and turns the adapter on or off. When created, the
 * single instance registers itself with the application context for state broadcasts and passes
 * each new state to the callback set last. release unregisters it and drops the callback, so the
 * next getInstance registers afresh. When the adapter call is refused or not permitted, switching
 * opens the system Bluetooth settings screen instead.
 */
package cn.belrotor.launcher2.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

/**
 * Bluetooth state and switch, with one callback for state changes while observed (release()
 * stops). Where the host refuses apps the switch (from Android 13), the system's Bluetooth
 * settings open instead.
 */
public class BluetoothManager extends BroadcastReceiver {
    private static BluetoothManager instance;
    private final Context context;
    private BluetoothCallBack callback;

    private BluetoothManager(Context context) {
        this.context = context.getApplicationContext();
        // Registering on the application context keeps the receiver alive past any activity until
        // release is called.
        this.context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager(context);
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.context.unregisterReceiver(instance);
            instance.callback = null;
            instance = null;
        }
    }

    /**
     * Only one callback is kept: a new one replaces the old, and null stops delivery.
     */
    public void setCallback(BluetoothCallBack callback) {
        this.callback = callback;
    }

    public boolean isEnabled(BluetoothAdapter adapter) {
        try {
            return adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void enable(BluetoothAdapter adapter) {
        switchTo(adapter, true);
    }

    public void disable(BluetoothAdapter adapter) {
        switchTo(adapter, false);
    }

    private void switchTo(BluetoothAdapter adapter, boolean on) {
        try {
            // A false return and a SecurityException both lead on to the settings screen below.
            if (on ? adapter.enable() : adapter.disable()) {
                return;
            }
        } catch (SecurityException e) {
            // no permission: let the user switch it
        }
        Intent settings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK is needed because the context here is the application context, not an activity.
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settings);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            // ERROR is passed on when a broadcast lacks the state extra.
            callback.onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR));
        }
    }
}
