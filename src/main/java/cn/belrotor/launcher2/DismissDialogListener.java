/*
 * Dialog button listener that closes the dialog without changing any setting.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final PadSwitchClickListener owner;

    DismissDialogListener(PadSwitchClickListener padSwitchClickListener) {
        owner = padSwitchClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
