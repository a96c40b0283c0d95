package cn.belrotor.lib;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the crash report files CrashHandler writes (*.cr).
 */
public class CrashFileFilter implements FilenameFilter {
    final CrashHandler handler;

    public CrashFileFilter(CrashHandler handler) {
        this.handler = handler;
    }

    public boolean accept(File dir, String name) {
        return name.endsWith(".cr");
    }
}
