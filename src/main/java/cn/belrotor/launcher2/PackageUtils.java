/*
 * Static helpers over PackageManager and ActivityManager. They look up version names and codes for
 * this app or another package, restart a package, list the activities matching the MAIN/LAUNCHER
 * intent and list installed applications. Lookups that fail return defaults instead of throwing.
 */
package cn.belrotor.launcher2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageUtils {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getCurrentVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * Prints the stack trace and returns an empty string when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getCurrentVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * Returns 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void restartPackage2(Context context, String packageName)
    {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager am = (ActivityManager)context.getSystemService("activity");
        am.restartPackage(packageName);
    }

    public static List getSortedLauncherActivities(Context context) {
        return getLauncherActivities(context, true);
    }

    /**
     * Finds each activity declaring MAIN with the LAUNCHER category, which are the entries a
     * launcher shows; when sort is set, the list is ordered in place by display label.
     */
    public static List getLauncherActivities(Context context, boolean sort) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List activities = packageManager.queryIntentActivities(intent, 0);
        if(sort) {
            Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));
        }

        return activities;
    }

    public static List getInstalledApplications2(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also includes apps removed with their data kept, and a null
        // result becomes an empty list so callers can always iterate.
        List applications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        if(applications == null) {
            applications = new ArrayList();
        }

        return applications;
    }
}
