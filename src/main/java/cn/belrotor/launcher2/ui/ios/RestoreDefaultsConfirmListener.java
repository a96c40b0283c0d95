package cn.belrotor.launcher2.ui.ios;

import android.view.View;

import cn.belrotor.launcher2.IconStyleSettings;

/**
 * OK of the restore prompt: returns the item with the default icon style.
 */
class RestoreDefaultsConfirmListener implements View.OnClickListener {
    final IosLikeIconDesignerActivity activity;

    RestoreDefaultsConfirmListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.designRule = new IconStyleSettings();
        activity.launchIntent.putExtra("icon_designer_restore_default_key", true);
        activity.finishWithResult();
    }
}
