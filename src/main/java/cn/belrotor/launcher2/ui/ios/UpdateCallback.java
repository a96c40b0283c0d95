/*
 * Handler callback that opens the update dialog when any message arrives.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Message;

/**
 * Offers the update that UpdateRunnable found.
 */
class UpdateCallback implements Handler.Callback {
    final AboutUsActivity activity;

    UpdateCallback(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The dialog is skipped once the activity is finishing, and the message is still consumed.
        if (!activity.isFinishing()) {
            activity.showUpdateDialog();
        }
        return true;
    }
}
