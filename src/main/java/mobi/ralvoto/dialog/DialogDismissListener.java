/*
 * Calls DialogBuilder.releaseDialog whenever its dialog is dismissed, clearing the builder's
 * static dialog references.
 */
package mobi.ralvoto.dialog;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    final MessageDialog dialog;

    DialogDismissListener(MessageDialog dialog1) {
        this.dialog = dialog1;
    }

    @Override
    public void onDismiss(DialogInterface dialog1) {
        DialogBuilder.releaseDialog();
    }
}
