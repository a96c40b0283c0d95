/*
 * Handler callback of the about screen that turns update-check status codes into short toasts.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Shows the update check's status (what 1, status in arg1): 0 checking, 1 up to date, 2 failed.
 */
class MessageCallback implements Handler.Callback {
    static final int STATUS_CHECKING = 0;
    static final int STATUS_LATEST = 1;
    static final int STATUS_FAILED = 2;
    final AboutUsActivity activity;

    MessageCallback(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes return false, so the handler's own handleMessage still receives
        // them.
        if (msg.what != 1) {
            return false;
        }
        // text holds a string resource id, which makeText resolves.
        int text;
        switch (msg.arg1) {
            case STATUS_CHECKING:
                text = R.string.update_checking;
                break;
            case STATUS_LATEST:
                text = R.string.update_latest;
                break;
            // Any status other than 0 or 1 shows the failure text, not only 2.
            default:
                text = R.string.update_failed;
                break;
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        return true;
    }
}
