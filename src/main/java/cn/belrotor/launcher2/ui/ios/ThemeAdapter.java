/*
 * Grid adapter over the activity's themeItems list of components; each cell shows that component's
 * icon as drawn by the activity's icon manager.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belrotor.ioslikeui.IosLikeListView;

/**
 * The current theme's icons, one cell per themed component.
 */
class ThemeAdapter extends BaseAdapter {
    final IosLikeIconOriginalIconActivity activity;
    final Context context;

    ThemeAdapter(IosLikeIconOriginalIconActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the activity's list directly, so the adapter holds no copy of its own.
        return activity.themeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.themeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new ImageView on every call, sized twice the shared list icon size; convertView
        // is not reused.
        ImageView view = new ImageView(context);
        int size = IosLikeListView.iconSize * 2;
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Items are cast to ComponentName, so themeItems must hold only components, as the cast in
        // ThemeItemClickListener also requires.
        view.setImageBitmap(activity.iconManager.getIcon((ComponentName) getItem(position)));
        return view;
    }
}
