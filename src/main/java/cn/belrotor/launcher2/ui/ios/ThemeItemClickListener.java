/*
 * Ends the theme icon picker with the tapped component as its result.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped theme icon: request 1 with its component in "current_theme_key".
 */
class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final IosLikeIconOriginalIconActivity activity;

    ThemeItemClickListener(IosLikeIconOriginalIconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the ComponentName that ThemeAdapter stores at that position.
        ComponentName component = (ComponentName) parent.getItemAtPosition(position);
        Intent result = new Intent();
        result.putExtra("request", 1);
        // The component is flattened so the caller can rebuild it; request 1 tells this pick apart
        // from the application icon pick, which uses 6.
        result.putExtra("current_theme_key", component.flattenToString());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
