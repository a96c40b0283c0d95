/*
 * Keeps apps and their labels in two index-aligned lists and turns an entry into a launch intent.
 * add and clear always change both lists together, so any index valid for getApp is valid for
 * getLabel. Neither of them notifies observers, so the owner calls notifyChanged once it has
 * refilled the lists.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;

import java.util.ArrayList;

/**
 * A list of launchable apps with their labels; observers hear when the list is refilled.
 */
class AppSuggestions extends DataSetObservable {
    /**
     * Same length as labels at all times; entry i here is the app whose label is entry i there.
     */
    private final ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();

    private final ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

    int getCount() {
        return apps.size();
    }

    ResolveInfo getApp(int index) {
        return apps.get(index);
    }

    CharSequence getLabel(int index) {
        return labels.get(index);
    }

    void add(ResolveInfo app, CharSequence label) {
        apps.add(app);
        labels.add(label);
    }

    void clear() {
        apps.clear();
        labels.clear();
    }

    Intent getLaunchIntent(int index) {
        ResolveInfo app = apps.get(index);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
        // NEW_TASK lets the intent be started from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
