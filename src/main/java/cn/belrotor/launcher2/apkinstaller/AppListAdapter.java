/*
 * ListView adapter over the activity's shared apps list, which LoadAppsTask appends to on the UI
 * thread. getView inflates a row once and caches its views in a ViewHolder; bindRow then fills it
 * from the item: label, version and size or summary, icon, alternating background, install state
 * and download progress. Each install button is tagged with its holder and wired to the activity's
 * click listener, so the activity finds the clicked item without a position lookup.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class AppListAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    private List apps;
    private Context context;
    private Drawable placeholderIcon;

    public AppListAdapter(Activity cxt, List data, final View.OnClickListener listener) {
        context = cxt;
        apps = data;
        clickListener = listener;
        placeholderIcon = context.getResources().getDrawable(
                R.drawable.icon_placeholder);
    }

    // Formats a size given in KB.
    private String formatSize(final long size) {
        String format;
        if (size >= 1 << 20)
            format = String.format("%.02f GB", size / 1048576.f);
        else if (size >= 1 << 10)
            format = String.format("%.02f MB", size / 1024.f);
        else
            format = String.format("%d KB", size);
        return format;
    }

    private void bindRow(final ViewHolder holder, final int index) {
        // Out-of-range indexes, a null list or a null holder leave the row as it was.
        if (holder != null && apps != null && index >= 0 && index < apps.size()) {
            final ApkItem app = (ApkItem) apps.get(index);
            
            if (app != null) {
                final Resources res = context.getResources();
                holder.app = app;
                holder.name.setText(app.getLabel());
                holder.name.setSelected(true);
                String summary = app.getSummary();
                
                if (summary == null) {
                	holder.version.setText(String.format("%s: %d \t\t%s: %s",
                        res.getString(R.string.apkinstaller_version),
                        app.getVersionCode(),
                        res.getString(R.string.apkinstaller_szie),
                        formatSize(app.getFileSize()>>10)));
                }
                else {
                	holder.version.setText(summary);
                }
                
                if (app.getIcon() != null) {
                    holder.icon.setImageDrawable(app.getIcon());
                } else {
                	holder.icon.setImageDrawable(placeholderIcon);
                }
                
                // Even positions use the first row colour and odd positions the second.
                if (index%2 == 0) {
                	holder.rowView.setBackgroundResource(R.color.iphone_list_row_1_color);
                }
                else {
                	holder.rowView.setBackgroundResource(R.color.iphone_list_row_2_color);
                }
                
                if (app.isInstalled()) {
                    // Installed apps get a disabled button, so they cannot be clicked again.
                    holder.installButton.setEnabled(false);
                    holder.installButton.setText(R.string.apkinstaller_installed);
                } else {
                    holder.installButton.setEnabled(true);
                    holder.installButton.setText(R.string.apkinstaller_install);
                }
                
                // A checked AppInfo is downloading: the progress bar replaces the info block,
                // shows the stored percentage and the button becomes cancel.
                if (app instanceof AppInfo && ((AppInfo)app).isChecked()) {
                	AppInfo info =((AppInfo)app);
                	holder.progress.setVisibility(View.VISIBLE);
                	holder.infoLayout.setVisibility(View.INVISIBLE);
                	holder.progress.setProgress(info.getState());
                	holder.installButton.setText(R.string.cancel);
                }
                else {
                	holder.progress.setVisibility(View.INVISIBLE);
                	holder.infoLayout.setVisibility(View.VISIBLE);
                }
                
                if (clickListener != null) {
                	holder.installButton.setOnClickListener(clickListener);
                	// The holder tag is what ApkInstallActivity.onClick reads to find this row's
                	// item.
                	holder.installButton.setTag(holder);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the list element.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.apk_install_row, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.app_logo);
            holder.name = (TextView) row.findViewById(R.id.app_name);
            holder.version = (TextView) row.findViewById(R.id.app_ver);
            holder.installButton = (IPhoneButton) row.findViewById(R.id.btn_install);
            holder.progress = (ProgressBar)row.findViewById(R.id.progress);
            holder.infoLayout = (LinearLayout)row.findViewById(R.id.app_infos);
            holder.rowView = row.findViewById(R.id.app_row);
            // Only the install button takes focus, leaving the other row views unfocusable.
            holder.icon.setFocusable(false);
            holder.name.setFocusable(false);
            holder.version.setFocusable(false);
            holder.progress.setFocusable(false);
            holder.installButton.setFocusable(true);

            row.setTag(holder);

        } else {
            row = view;
            // Recycled rows already carry their ViewHolder, set when the row was first inflated.
            holder = (ViewHolder) row.getTag();
        }

        bindRow(holder, i);
        return row;
    }
}
