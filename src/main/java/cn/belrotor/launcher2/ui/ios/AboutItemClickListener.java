/*
 * Routes taps on the about screen's setting rows to the owning activity, choosing the action by
 * the tapped item's key rather than its position.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingItem;

/**
 * Rows of the about screen, by key: feedback page, share, update check, module loading.
 */
class AboutItemClickListener implements AdapterView.OnItemClickListener {
    final AboutUsActivity activity;

    AboutItemClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the adapter to hold SettingItem objects, and a key that matches none
        // of the four branches is ignored.
        String key = ((SettingItem) parent.getItemAtPosition(position)).getKey();
        if ("feedback".equals(key)) {
            activity.openFeedback();
        } else if ("share".equals(key)) {
            activity.shareApp();
        } else if ("check_update".equals(key)) {
            activity.checkForUpdate();
        } else if ("load_modules".equals(key)) {
            activity.loadModules();
        }
    }
}
