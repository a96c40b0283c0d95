/*
 * Lists the launchable activities of one installed package by asking the package manager for
 * MAIN/LAUNCHER activities limited to that package.
 */
package cn.belrotor.launcher2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher activities of a package.
 */
public class ComponentLookup {
    private static ComponentLookup instance;
    private final Context context;

    private ComponentLookup(Context context) {
        this.context = context;
    }

    public static synchronized ComponentLookup getInstance(Context context) {
        if (instance == null) {
            // The first caller's application context is kept for the life of the process; contexts
            // passed later are ignored.
            instance = new ComponentLookup(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public List<ComponentName> getComponents(String packageName) {
        // A fresh list is returned on every call, empty for a null package or when nothing
        // matches, so callers may change it.
        ArrayList<ComponentName> components = new ArrayList<ComponentName>();
        if (packageName == null) {
            return components;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setPackage limits resolution to that package's own activities.
        intent.setPackage(packageName);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                components.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return components;
    }
}
