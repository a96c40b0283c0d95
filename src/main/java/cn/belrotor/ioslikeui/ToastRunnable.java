/*
 * When run, shows a string resource as a short toast; as a Runnable it can be posted to run later.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    private final Context context;
    private final int textId;

    ToastRunnable(Context context, int textId) {
        this.context = context;
        this.textId = textId;
    }

    @Override
    public void run() {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}
