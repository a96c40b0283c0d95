package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * Done of the icon designer: returns the edited item.
 */
class DoneClickListener implements View.OnClickListener {
    final IosLikeIconDesignerActivity activity;

    DoneClickListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
