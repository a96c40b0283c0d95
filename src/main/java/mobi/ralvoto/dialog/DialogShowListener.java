/*
 * Once the dialog is shown, asks it to lay out its buttons, because layoutButtons needs the
 * measured size of the button area.
 */
package mobi.ralvoto.dialog;

import android.content.DialogInterface;

class DialogShowListener implements android.content.DialogInterface.OnShowListener {
    final MessageDialog dialog;

    DialogShowListener(MessageDialog dialog1) {
        this.dialog = dialog1;
    }

    @Override
    public void onShow(DialogInterface dialog1) {
        this.dialog.layoutButtons();
    }
}
