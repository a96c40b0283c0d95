package cn.belrotor.lib;

import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a crash message as a toast from a thread of its own, which needs its own Looper since the
 * crashing thread cannot show it.
 */
public class ToastThread extends Thread {
    final CrashHandler handler;
    final String message;

    public ToastThread(CrashHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(handler.context, message, Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
