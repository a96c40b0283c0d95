/*
 * Feeds a grid with one square cell per entry of the activity's iconItems list, loading each icon
 * through the activity's package manager.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belrotor.ioslikeui.IosLikeListView;

/**
 * The installed applications' own icons.
 */
class AppIconAdapter extends BaseAdapter {
    final IosLikeIconOriginalIconActivity activity;
    final Context context;

    AppIconAdapter(IosLikeIconOriginalIconActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the activity's list directly, so the adapter keeps no copy of its own.
        return activity.iconItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.iconItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call, and convertView is not reused.
        ImageView view = new ImageView(context);
        // Cells are twice the shared list icon size, for example 96 px on a side when iconSize is
        // 48.
        int size = IosLikeListView.iconSize * 2;
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Items are cast to ResolveInfo, so iconItems must hold only ResolveInfo entries.
        view.setImageDrawable(((ResolveInfo) getItem(position)).loadIcon(activity.packageManager));
        return view;
    }
}
