/*
 * Checks the typed password when OK is clicked: a match closes the verify box with RESULT_OK and
 * its intent, and a mismatch clears the field and shows a failure toast.
 */
package cn.belrotor.launcher2;

import android.view.View;

import mobi.ralvoto.launcher7hdpro.R;

class ApplockOkClickListener implements View.OnClickListener {
    final ApplockVerifyBox box;

    ApplockOkClickListener(ApplockVerifyBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View view) {
        if(this.box.passwordEdit != null) {
            String password = this.box.passwordEdit.getText().toString();
            if(password == null || !this.box.passwordChecker.checkPassword(password)) {
                this.box.passwordEdit.setText("");
                String message = this.box.getResources().getString(R.string.verify_failed);
                this.box.toast.setText(message);
                // Cancelling before show makes the shared toast appear again on each repeated
                // failure.
                this.box.toast.cancel();
                this.box.toast.show();
                return;
            }

            this.box.setResult(-1, this.box.getIntent());
            this.box.finish();
        }

    }
}
