/*
 * Ends the application icon picker with the tapped app's component as the result.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped application icon: request 6 with its component in "application_icon_key".
 */
class AppIconItemClickListener implements AdapterView.OnItemClickListener {
    final IosLikeIconOriginalIconActivity activity;

    AppIconItemClickListener(IosLikeIconOriginalIconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);
        // The component is built from the activity's package and class name.
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Intent result = new Intent();
        result.putExtra("request", 6);
        // The component is flattened to a string, so the caller can rebuild it with
        // ComponentName.unflattenFromString.
        result.putExtra("application_icon_key", component.flattenToString());
        // The result is set before finish so that it reaches the caller.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
