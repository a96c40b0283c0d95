/*
 * Stand-in for the maker's licence-check library (app.license), which is not served. The real
 * check asks a licence server; this stand-in asks none and always refuses: isChecked is always
 * false and start() answers dontAllow on the main thread.
 */
package app.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThemeCheckTask implements Runnable {
    /** Reason given with every refusal: no licence server is reachable from the stand-in. */
    public static final int REASON_NOT_LICENSED = 0x0231;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CheckStatusListener listener;
    private boolean running;

    public ThemeCheckTask(Context context) {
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
        handler.post(this);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    public void run() {
        if (running && listener != null) {
            listener.dontAllow(REASON_NOT_LICENSED);
        }
        running = false;
    }
}
