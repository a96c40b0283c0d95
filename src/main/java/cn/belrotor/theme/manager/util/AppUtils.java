/*
 * Static helpers that read package data through PackageManager and build an MD5 hex digest of the
 * Wi-Fi MAC address. The package data covers install state, version name and code, and APK size
 * and modification time. Each package helper catches a failed lookup and returns a fallback (2,
 * null, 0 or the current time) instead of throwing.
 */
package cn.belrotor.theme.manager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;

public class AppUtils {
    /**
     * Returns 0 if the package is installed and not older than versionCode,
     * 1 if versionCode is newer than the installed one, 2 if it is not installed.
     */
    public static final int getUpdateStatus(Context context, String pkg,
            int versionCode) {
        if (pkg == null || context == null)
            return 2;
        PackageManager pkgManager = context.getPackageManager();
        if (pkgManager == null)
            return 2;
        try {
            PackageInfo pkgInfo = pkgManager.getPackageInfo(pkg, 0);
            if (pkgInfo != null) {
                // Equal version codes and an older requested code both give 0; e.g. installed 5
                // with versionCode 7 gives 1, and with 3 gives 0.
                if (pkgInfo.versionCode != versionCode) {
                    return (versionCode > pkgInfo.versionCode) ? 1 : 0;
                } else {
                    return 0;
                }
            } else
                return 2;
        } catch (Exception e) {
            // Any lookup failure, including an unknown package, counts as not installed.
            return 2;
        }
    }

    public static String getEncryptedMac(Context context) {
        if (context == null) {
            return null;
        }

        // Both the MAC and its hash are written to the debug log, and null from either step makes
        // the result null.
        String mac = getMacAddress2(context);
        if (mac == null) {
            Log.e("AppUtils", "get mac address error!");
            return null;
        } else {
            Log.d("AppUtils", "Mac: " + mac);
        }

        String encryptedMac = md5(mac);
        if (encryptedMac == null) {
            Log.e("AppUtils", "encrypt mac address error!");
            return null;
        } else {
            Log.d("AppUtils", "encrypt mac: " + encryptedMac);
        }
        return encryptedMac;
    }

    public static String getVersionName(Context context, String appPackage) {
        PackageManager pm = context.getPackageManager();
        // Stays null when the package is not found, after the stack trace is printed.
        String versionName = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appPackage, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }

    public static String md5(String str) {
        String md5 = null;
        if (str.length() >= 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // Hashes the string's bytes in the platform default charset and returns 32
                // lowercase hex characters; any digest failure is logged and null is returned.
                md5 = bytesToHex(md.digest(str.getBytes()));
            } catch (Exception e) {
                Log.e("AppUtils", e.toString());
            }
        }
        return md5;
    }

    private static String bytesToHex(byte[] bytes) {
        String str = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes ff rather than ffffffff,
            // and single digits are zero-padded, so 10 becomes 0a.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                str = str + '0' + hex;
            } else {
                str = str + hex;
            }
        }
        return str;
    }

    public static int getVersionCode(Context context, String appPackage) {
        PackageManager pm = context.getPackageManager();
        // Stays 0 when the package is not found, with no logging.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appPackage, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return versionCode;
    }

    public static String getMacAddress2(Context context) {
        
        if (context == null) {
            return null;
        }
        
        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        return wifiMan.getConnectionInfo().getMacAddress();
    }

    public static long getApkSize(Context context, String pkg) {
        long size = 0;
        if (context == null || pkg == null) {
            return size;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
            // Size is the length of the APK file at sourceDir; null arguments or any lookup
            // failure give 0.
            File file = new File(appInfo.sourceDir);
            size = file.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static long getApkLastModified(Context context, String pkg) {
        // Defaults to the current time, which is also returned for null arguments or a failed
        // lookup; File.lastModified itself gives 0 for a file that does not exist.
        long lastModified = System.currentTimeMillis();
        if (context == null || pkg == null) {
            return lastModified;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
            File file = new File(appInfo.sourceDir);
            lastModified = file.lastModified();
        } catch (Exception e) {
            e.printStackTrace();
            lastModified = System.currentTimeMillis();
        }
        return lastModified;
    }
}
