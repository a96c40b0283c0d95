/*
 * Click handler for the designer's restore control; it calls confirmRestoreDefaults and changes
 * nothing itself.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class RestoreDefaultsClickListener implements View.OnClickListener {
    final IosLikeIconDesignerActivity activity;

    RestoreDefaultsClickListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmRestoreDefaults();
    }
}
