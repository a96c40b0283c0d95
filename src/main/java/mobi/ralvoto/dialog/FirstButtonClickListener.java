/*
 * Handles the first button. It calls the dismiss listener stored in the dialog's params with a
 * null dialog argument, then runs the positive listener, then dismisses the dialog. Either
 * listener may be null and is then skipped.
 */
package mobi.ralvoto.dialog;

import android.content.DialogInterface;
import android.view.View;

class FirstButtonClickListener implements android.view.View.OnClickListener {
    final MessageDialog dialog;

    FirstButtonClickListener(MessageDialog dialog1) {
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        DialogInterface.OnDismissListener listener;

        if(this.dialog.params.dismissListener != null) {
            listener = this.dialog.params.dismissListener;
            listener.onDismiss(null);
        }

        View.OnClickListener listener1;

        if(this.dialog.params.positiveListener != null) {
            listener1 = this.dialog.params.positiveListener;
            listener1.onClick(view);
        }

        this.dialog.dismiss();
    }
}
