package cn.belrotor.launcher2.util;

/**
 * Told the new BluetoothAdapter.STATE_* value.
 */
public interface BluetoothCallBack {
    void onBluetoothStateChanged(int bluetoothState);
}
