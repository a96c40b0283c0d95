/*
 * Thin wrapper over android.util.Log whose helpers log at fixed priorities through println.
 */
package cn.belrotor.lib;

import android.util.Log;

public final class Logger {

    public static int println(int priority, String tag, String msg) {
        // Priorities below Log.VERBOSE (2) are dropped and report 0 bytes written.
        return priority >= Log.VERBOSE ? Log.println(priority, tag, msg) : 0;
    }

    public static int debug(String tag, String msg) {
        return println(Log.DEBUG, tag, msg);
    }

    public static int info(String tag, String msg) {
        return println(Log.INFO, tag, msg);
    }

    public static int error(String tag, String msg) {
        return println(Log.ERROR, tag, msg);
    }
}
