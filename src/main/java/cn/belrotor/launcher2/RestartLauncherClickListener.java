package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Starts the launcher again and closes the crash screen.
 */
class RestartLauncherClickListener implements View.OnClickListener {
    private final Activity activity;

    RestartLauncherClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, Launcher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
    }
}
