/*
 * Shows a list of AppEntry objects, shared with AppListActivity, as rows built from the platform's
 * activity_list_item layout. The adapter reads the shared list directly, so changes to it appear
 * once the adapter is told the data changed. Each row shows the cached icon if it is still held,
 * then the title, or the package name when there is no title, and then a localized status word.
 */
package cn.belrotor.theme.manager.online;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Rows of the theme app list: icon, then title and status.
 */
public class AppListAdapter extends BaseAdapter {
    private final AppListActivity activity;
    private final ArrayList apps;

    public AppListAdapter(AppListActivity activity, ArrayList apps) {
        this.activity = activity;
        this.apps = apps;
    }

    public int getCount() {
        return apps.size();
    }

    public Object getItem(int position) {
        return apps.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has the same layout, so the two child lookups below still find their
        // views.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.activity_list_item, parent, false);
        AppEntry entry = (AppEntry) apps.get(position);
        ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        // The icon is held softly and may have been collected; a cleared or recycled bitmap leaves
        // the icon empty.
        Bitmap b = entry.icon != null ? (Bitmap) entry.icon.get() : null;
        icon.setImageDrawable(b != null && !b.isRecycled() ? new BitmapDrawable(activity.getResources(), b) : null);
        String name = entry.title != null ? entry.title : entry.packageName;
        // For example, title Ocean with status 1 reads "Ocean  (" followed by the update string
        // and ")".
        text.setText(name + "  (" + activity.getString(statusText(entry.status)) + ")");
        return row;
    }

    private static int statusText(int status) {
        switch (status) {
        case 1:
            return R.string.theme_status_update;
        case 2:
            return R.string.theme_status_absent;
        case 5:
            return R.string.theme_status_current;
        // Status 0 and any unknown value show as installed.
        default:
            return R.string.theme_status_installed;
        }
    }
}
