/*
 * Handler holding its GardenGuardView weakly that checks a password sent as message 100. A match
 * dismisses the guard through the listener; a mismatch resets the password field and shows the
 * wrong-entry toast.
 */
package cn.belrotor.launcher2.garden;

import android.os.Message;

import cn.belrotor.launcher2.util.WeakHandler;

import mobi.ralvoto.launcher7hdpro.R;

class GardenGuardHandler extends WeakHandler {

    GardenGuardHandler(GardenGuardView view) {
        super(view);
    }

    @Override
    public void handleMessage(Message msg) {
        GardenGuardView preview = (GardenGuardView) getReference();

        // The view may already have been collected, and the message then goes to the base handler
        // untouched.
        if (preview == null) {
            super.handleMessage(msg);
            return;
        }
        switch (msg.what) {
            case 100:
                // The sender must put the entered password in obj as a String, or this cast fails.
                String pwd = (String) msg.obj;
                if (preview.settings.checkPassword(pwd)) {
                    if (preview.listener != null) {
                        preview.listener.dismissGuard();
                    }
                } else {
                    preview.passwordView.reset();
                    preview.toast.cancel();
                    preview.toast.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
                    preview.toast.show();
                }

                break;
            default:
                break;
        }
    }
}
