package cn.belrotor.ioslikeui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Tells the user an operation failed, from any thread.
 */
public class ErrorPrompt {
    public static void show(Context context) {
        new Handler(Looper.getMainLooper()).post(
                new ToastRunnable(context.getApplicationContext(), R.string.operation_failed));
    }
}
