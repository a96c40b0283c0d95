/*
 * Handles the second button: runs params.neutralListener, which is called without a null check and
 * so must be set, then dismisses the dialog.
 */
package mobi.ralvoto.dialog;

import android.view.View;

class SecondButtonClickListener implements android.view.View.OnClickListener {
    final MessageDialog dialog;

    SecondButtonClickListener(MessageDialog dialog1) {
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        View.OnClickListener listener = this.dialog.params.neutralListener;
        listener.onClick(view);
        this.dialog.dismiss();
    }
}
