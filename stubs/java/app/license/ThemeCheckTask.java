/*
 * Stand-in for the maker's licence-check library (app.license), which is not served. It asks the
 * licence server at CHECK_URL, which mobi.ralvoto.utils.ServerSettings (SharedPreferences
 * "server", key "base_url") points at another host, such as stubs/server/StandInServer. It always
 * refuses, whatever the server answers: isChecked is always false, and the answer reaches the
 * listener on the main thread as dontAllow(REASON_NOT_LICENSED) when the server answered, or
 * dontAllow(REASON_RETRY) when it could not be reached. The token is not used.
 */
package app.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ralvoto.utils.ServerSettings;

public class ThemeCheckTask implements Runnable {
    /** Reason of a refusal by the server. */
    public static final int REASON_NOT_LICENSED = 0x0231;
    /** Reason of a refusal when the server could not be reached. */
    public static final int REASON_RETRY = 0x0123;
    /** The licence server's address; ServerSettings replaces its host. */
    static final String CHECK_URL = "http://license.example/license/check?package=";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private CheckStatusListener listener;
    private volatile boolean running;
    private volatile int reason;

    public ThemeCheckTask(Context context) {
        this.context = context;
    }

    /** Whether a licence was confirmed earlier: never, with this stand-in. */
    public static boolean isChecked(Context context) {
        return false;
    }

    public void setListener(CheckStatusListener listener) {
        this.listener = listener;
    }

    public void setToken(String token) {
    }

    public void start() {
        running = true;
        new Thread(new LicenseRequest(this)).start();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    /** Asks the server (off the main thread); any answer is a refusal. */
    void ask() {
        int answer = REASON_RETRY;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.resolve(context, CHECK_URL + context.getPackageName())).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.getResponseCode();
            connection.disconnect();
            answer = REASON_NOT_LICENSED;
        } catch (IOException e) {
        }
        reason = answer;
        handler.post(this);
    }

    public void run() {
        if (running && listener != null) {
            listener.dontAllow(reason);
        }
        running = false;
    }
}
