package cn.belrotor.launcher2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the launcher process alive while it is the home screen and starts the daily data job.
 */
public class LauncherService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService(new Intent(this, UDAlarmSubmitService.class));
        } catch (IllegalStateException e) {
            // Started in the background (Android 8+): the daily job waits for its alarm.
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
