package cn.belrotor.lib;

import android.os.Looper;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Test-wide (robolectric.properties): on a device nothing runs after killProcess. A kill from a
 * background thread, as CrashHandler makes when a thread left over from an earlier test fails,
 * ends that thread here instead of going on to System.exit and taking the test JVM with it. A kill
 * on the main thread is only recorded, as Robolectric does.
 */
@Implements(Process.class)
public class ShadowBackgroundKill extends ShadowProcess {
    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("process killed");
        }
    }
}
