/*
 * Closes the verify box with result code 0, Activity.RESULT_CANCELED, when cancel is clicked.
 */
package cn.belrotor.launcher2;

import android.view.View;

class ApplockCancelClickListener implements View.OnClickListener {
    final ApplockVerifyBox box;

    ApplockCancelClickListener(ApplockVerifyBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View view) {
        this.box.setResult(0);
        this.box.finish();
    }
}
