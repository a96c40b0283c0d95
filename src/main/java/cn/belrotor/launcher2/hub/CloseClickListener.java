/*
 * Dismisses the dialog that DialogBuilder reports as active when Close is tapped, and does nothing
 * when no dialog is active.
 */
package cn.belrotor.launcher2.hub;

import android.app.Dialog;
import android.view.View;

import cn.belrotor.ioslikeui.DialogBuilder;

/**
 * The notice popup's Close button.
 */
class CloseClickListener implements View.OnClickListener {
    final NoticeManager manager;

    CloseClickListener(NoticeManager manager) {
        this.manager = manager;
    }

    public void onClick(View v) {
        Dialog dialog = DialogBuilder.getActiveDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
