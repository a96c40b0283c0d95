package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * OK of the device-mode dialog: records the mode and switches to it.
 */
class ModeConfirmCallback implements View.OnClickListener {
    final AdvanceSettingsActivity activity;
    final int mode;

    ModeConfirmCallback(AdvanceSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        activity.saveMode(mode);
        activity.applyMode(mode);
    }
}
