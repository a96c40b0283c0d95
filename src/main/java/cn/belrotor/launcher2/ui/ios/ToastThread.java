/*
 * Worker thread that runs a short-lived looper just long enough to show one long toast, then ends.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from its own looper thread, so it appears while the UI thread is busy.
 */
class ToastThread extends Thread {
    final Activity owner;
    final Context context;
    final String text;

    ToastThread(Activity owner, String name, Context context, String text) {
        super(name);
        this.owner = owner;
        // The application context is kept so that the toast does not hold on to the activity.
        this.context = context.getApplicationContext();
        this.text = text;
    }

    @Override
    public void run() {
        // Toast needs a Looper on the calling thread, so one is prepared before the toast is made.
        Looper.prepare();
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        // Quitting the looper after 4000 ms lets loop return and the thread end, just after a long
        // toast of about 3.5 s.
        new Handler().postDelayed(new QuitLooperRunnable(Looper.myLooper()), 4000);
        Looper.loop();
    }

    private static class QuitLooperRunnable implements Runnable {
        private final Looper looper;

        QuitLooperRunnable(Looper looper) {
            this.looper = looper;
        }

        @Override
        public void run() {
            looper.quit();
        }
    }
}
