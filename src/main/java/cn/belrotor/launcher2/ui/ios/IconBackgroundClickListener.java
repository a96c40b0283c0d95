/*
 * Ends the background picker with the tapped choice, writing it into the activity's own intent and
 * handing that intent back as the result.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped background as "background_key".
 */
class IconBackgroundClickListener implements AdapterView.OnItemClickListener {
    final IosLikeIconBackgroundActivity activity;

    IconBackgroundClickListener(IosLikeIconBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored value is the adjusted index, the same one IconBackgroundAdapter shows at that
        // position.
        activity.intent.putExtra("background_key", activity.adjustIndex(position));
        activity.setResult(Activity.RESULT_OK, activity.intent);
        activity.finish();
    }
}
