package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Shown by CrashHandler after a crash early in the run (mode 2): says the launcher stopped and
 * offers to start it again.
 */
public class ExceptionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_activity);
        findViewById(R.id.restart_launcher).setOnClickListener(new RestartLauncherClickListener(this));
    }
}
