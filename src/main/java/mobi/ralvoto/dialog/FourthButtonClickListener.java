/*
 * Handles the fourth button: runs params.thirdListener, which is called without a null check and
 * so must be set, then dismisses the dialog.
 */
package mobi.ralvoto.dialog;

import android.view.View;

class FourthButtonClickListener implements android.view.View.OnClickListener {
    final MessageDialog dialog;

    FourthButtonClickListener(MessageDialog dialog1) {
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        View.OnClickListener listener = this.dialog.params.thirdListener;
        listener.onClick(view);
        this.dialog.dismiss();
    }
}
