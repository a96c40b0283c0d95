package cn.belrotor.launcher2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Passes orientation readings to the workspace, which turns the page when the device is tilted
 * during a drag.
 */
class WorkspaceTiltListener implements SensorEventListener {
    final Launcher launcher;

    WorkspaceTiltListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        launcher.getWorkspace().onOrientationChanged(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
