/*
 * Each start clears the upload state, launches AlarmSubmitThread and an AlarmSubmitRunnable
 * thread, books the next start one day ahead and posts message 2 to the main-thread handler after
 * 500 ms. uploadUserData builds a JSON report of device data plus every usage_stats entry, POSTs
 * it and leaves the outcome in uploadSucceeded. When the application is a LauncherApplication, the
 * service registers itself with it on creation.
 */
package cn.belrotor.launcher2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import cn.belrotor.report.DeviceInfo;
import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.utils.ServerSettings;

/**
 * Daily job: uploads the user data (message 1 when done), schedules its next run (message 2) and
 * fetches notices (message 3); the third message stops the service.
 */
public class UDAlarmSubmitService extends Service {
    /**
     * Each run books only the next single alarm, so the daily cycle continues only while runs keep
     * happening.
     */
    private static final long INTERVAL = AlarmManager.INTERVAL_DAY;

    Handler handler;
    int retryCount = 0;
    /**
     * Volatile so a write made on a background thread is seen by other threads.
     */
    volatile boolean uploadSucceeded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, so the callback runs on the main thread whichever thread sends
        // the message.
        handler = new Handler(Looper.getMainLooper(), new AlarmSubmitMessageCallback(this));
        if (getApplication() instanceof LauncherApplication) {
            ((LauncherApplication) getApplication()).setAlarmSubmitService(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared before the worker threads start so a previous run's result is not carried over.
        retryCount = 0;
        uploadSucceeded = false;
        new AlarmSubmitThread(this).start();
        new Thread(new AlarmSubmitRunnable(this)).start();
        scheduleNext();
        handler.sendEmptyMessageDelayed(2, 500);
        // Not sticky: after a kill the service is restarted by the pending alarm, not by the
        // system.
        return START_NOT_STICKY;
    }

    private void scheduleNext() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // FLAG_IMMUTABLE exists from API 23; earlier levels get no flags.
        int piFlags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Same request code and Intent each time, so scheduling again replaces the earlier alarm
        // instead of adding a second one.
        PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, UDAlarmSubmitService.class), piFlags);
        // ELAPSED_REALTIME does not wake the device; the alarm fires at the first wake once a day
        // of elapsed time, sleep included, has passed.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL, pi);
    }

    /**
     * Posts this device's data and the usage counts ("usage_stats") as JSON to the report
     * server's "userdata" address; sets uploadSucceeded when the server answers 2xx.
     */
    void uploadUserData() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("clientID", DeviceInfo.getClientId(this));
        data.put("locale", Locale.getDefault().toString());
        data.put("model", Build.MODEL);
        data.put("sdk", Build.VERSION.SDK_INT);
        data.put("version", PackageUtils.getCurrentVersionCode(this));
        data.put("channel", UsageCollector.getChannel(this));
        // getAll takes every stored entry, so each key and value in usage_stats goes into the
        // usage object.
        data.put("usage", new JSONObject(getSharedPreferences("usage_stats", Context.MODE_PRIVATE).getAll()));
        // The resource's base address gets the encoded path segment userdata appended before
        // ServerSettings.resolve gives the final URL.
        String url = ServerSettings.resolve(this, Uri.parse(getString(R.string.report_server_url)).buildUpon()
                .appendEncodedPath("userdata").build().toString());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[] { new TrustAllManager(this) }, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            }
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(data.toString().getBytes("UTF-8"));
            out.close();
            // Any 2xx status counts as success, e.g. 204 / 100 = 2; 301 or 500 leave it false.
            uploadSucceeded = conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            uploadSucceeded = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started through intents only; binding returns no interface.
        return null;
    }
}
