package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.belrotor.lib.CrashHandler;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Shown by CrashHandler after a crash early in the run (mode 2): says the launcher stopped and
 * offers to start it again, above the crash reports not yet read (then removed).
 */
public class ExceptionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_activity);
        findViewById(R.id.restart_launcher).setOnClickListener(new RestartLauncherClickListener(this));
        ((TextView) findViewById(R.id.crash_report)).setText(CrashHandler.getInstance().getReportText(this));
    }
}
