package cn.belrotor.launcher2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's page in the app store.
 */
class GotoMarketClickListener implements View.OnClickListener {
    private final Workspace workspace;

    GotoMarketClickListener(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void onClick(View v) {
        Context context = workspace.getContext();
        // The id is the package name at run time, not a fixed string.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK lets the store open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this catch, a device with no app for market URIs would crash on the click.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on the device.
        }
    }
}
