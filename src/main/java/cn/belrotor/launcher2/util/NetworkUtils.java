/*
 * Answers whether the device is online by handing the question to RemoteConfig.isNetworkConnected;
 * the class keeps no state.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;

import cn.belrotor.launcher2.apkinstaller.RemoteConfig;

public final class NetworkUtils {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private NetworkUtils() {
    }

    /** The one connectivity check, RemoteConfig.isNetworkConnected. */
    public static boolean isConnected(Context context) {
        return RemoteConfig.isNetworkConnected(context);
    }
}
