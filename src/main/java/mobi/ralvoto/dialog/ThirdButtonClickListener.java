/*
 * Handles the third button like the first: calls params.dismissListener with a null argument, then
 * params.negativeListener, skipping either one that is null, and finally dismisses the dialog.
 */
package mobi.ralvoto.dialog;

import android.view.View;

class ThirdButtonClickListener implements android.view.View.OnClickListener {
    final MessageDialog dialog;

    ThirdButtonClickListener(MessageDialog alertDialog1) {
        this.dialog = alertDialog1;
    }

    @Override
    public void onClick(View view) {
        if(this.dialog.params.dismissListener != null) {
            android.content.DialogInterface.OnDismissListener listener = this.dialog.params.dismissListener;
            listener.onDismiss(null);
        }

        if(this.dialog.params.negativeListener != null) {
            View.OnClickListener listener1 = this.dialog.params.negativeListener;
            listener1.onClick(view);
        }

        this.dialog.dismiss();
    }
}
