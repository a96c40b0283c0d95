/*
 * Forwards tagged messages to android.util.Log but drops any below level 6, so the debug, info and
 * warn helpers, including the one with a stack trace, print nothing and return 0.
 */
package cn.belrotor.launcher2.util;

import android.util.Log;

/**
 * Logging wrapper over the Android logging system; only messages at error
 * level or above are printed.
 */
public final class LogUtils {
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Levels follow android.util.Log: 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR; the result is
     * Log.println's return value when printed, else 0.
     */
    public static int printLog(int logLevel, String tag, String message) {
        return logLevel >= 6 ? Log.println(logLevel, tag, message) : 0;
    }

    public static int logDebug(String tag, String message) {
        return printLog(3, tag, message);
    }

    public static int logInfo(String tag, String message) {
        return printLog(4, tag, message);
    }

    public static int logWarn(String tag, String message) {
        return printLog(5, tag, message);
    }

    public static int logWarnWithThrowable(String tag, String message, Throwable throwable) {
        return printLog(5, tag, message + '\n' + getStackTraceString(throwable));
    }

    public static int logError(String tag, String message) {
        return printLog(6, tag, message);
    }

    public static int logErrorWithThrowable(String tag, String message, Throwable throwable) {
        return printLog(6, tag, message + '\n' + getStackTraceString(throwable));
    }
}
