/*
 * Drives the app's default uncaught-exception handler directly and checks what a crash leaves
 * behind. A class-level shadow turns killProcess into a ProcessKilled exception, so the test can
 * go on after the handler ends. The handler must write one crash-<digits>.cr report in Properties
 * format and broadcast ACTION_APP_CRASHED. It must also schedule a relaunch alarm holding an
 * immutable PendingIntent. In mode 2 that intent opens ExceptionActivity, which shows the report
 * and leaves no crash file behind; in mode 0 it opens the system settings.
 */
package cn.belrotor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import cn.belrotor.launcher2.ExceptionActivity;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * Registers ShadowKilledProcess for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashHandlerTest.ShadowKilledProcess.class)
public class CrashHandlerTest {
    /** On a device nothing runs after killProcess; here it ends the handler with ProcessKilled. */
    @Implements(Process.class)
    public static class ShadowKilledProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // An unchecked exception unwinds through the handler, so nothing after its killProcess
            // call runs.
            throw new ProcessKilled();
        }
    }

    /**
     * Thrown only by the shadowed killProcess, so catching it proves the handler reached the kill.
     */
    static class ProcessKilled extends RuntimeException {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Crashes in the given mode through the handler the start installed; gives the relaunch. */
    private ShadowAlarmManager.ScheduledAlarm crash(int mode) {
        // The mode is set before the crash because the relaunch target depends on it: 2 gives
        // ExceptionActivity and 0 gives the system settings below.
        LauncherApplication.setMode(mode);
        try {
            // If the handler returns without killing the process, the test fails at once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process was not killed");
        } catch (ProcessKilled expected) {
        }
        // The relaunch is scheduled through AlarmManager; the next scheduled alarm is it.
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    @Test
    public void aCrashIsSavedAnnouncedAndShownByExceptionActivity() throws Exception {
        ShadowAlarmManager.ScheduledAlarm relaunch = crash(2);

        // CrashFileFilter selects the handler's report files; exactly one is expected, named
        // crash- followed by digits and .cr.
        String[] files = app.getFilesDir().list(new CrashFileFilter(CrashHandler.getInstance()));
        assertEquals(1, files.length);
        assertTrue(files[0].matches("crash-\\d+\\.cr"));
        // The report is read as Properties; it holds the stack trace, the device model, the
        // build's Builder value and versionCode.
        Properties report = new Properties();
        FileInputStream in = new FileInputStream(new File(app.getFilesDir(), files[0]));
        report.load(in);
        in.close();
        assertTrue(report.getProperty("STACK_TRACE").contains("boom"));
        assertEquals(Build.MODEL, report.getProperty("MODEL"));
        assertEquals(LauncherApplication.buildLogBuilder, report.getProperty("Builder"));
        assertTrue(report.containsKey("versionCode"));
        // The first broadcast the app sent is the crash announcement.
        assertEquals(Launcher.ACTION_APP_CRASHED, shadowOf(app).getBroadcastIntents().get(0).getAction());

        assertTrue(shadowOf(relaunch.operation).isImmutable());
        Intent shown = shadowOf(relaunch.operation).getSavedIntent();
        assertEquals(ExceptionActivity.class.getName(), shown.getComponent().getClassName());
        // The activity is built from the alarm's saved intent. Its text starts with the report's
        // file name and contains the trace, and once it has been shown, no crash file remains.
        ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class, shown).setup().get();
        String text = ((TextView) activity.findViewById(R.id.crash_report)).getText().toString();
        assertTrue(text.startsWith(files[0]));
        assertTrue(text.contains("boom"));
        assertEquals(0, app.getFilesDir().list(new CrashFileFilter(CrashHandler.getInstance())).length);
    }

    @Test
    public void aCrashBeforeTheLauncherRunsOpensTheSystemSettings() {
        // In mode 0 the relaunch intent is the system settings action.
        assertEquals("android.settings.SETTINGS", shadowOf(crash(0).operation).getSavedIntent().getAction());
    }
}
