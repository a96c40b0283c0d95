/*
 * Shows the icon theme's backgrounds as a grid of square cells, each twice the list icon size.
 * Each position is mapped through the activity's adjustIndex before the theme is asked for a
 * bitmap.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.belrotor.ioslikeui.IosLikeListView;

/**
 * The theme's icon backgrounds, one cell each.
 */
class IconBackgroundAdapter extends BaseAdapter {
    final IosLikeIconBackgroundActivity activity;
    final Context context;

    IconBackgroundAdapter(IosLikeIconBackgroundActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The cell count comes from the theme manager's getThemeVersion, clamped so that a
        // negative value gives an empty grid instead of a negative count.
        return Math.max(0, activity.iconThemeManager.getThemeVersion());
    }

    @Override
    public Object getItem(int position) {
        // The item is the adjusted index, not the raw position, so the click listener and this
        // adapter agree.
        return Integer.valueOf(activity.adjustIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = new ImageView(context);
        int size = IosLikeListView.iconSize * 2;
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int index = activity.adjustIndex(position);
        // A negative adjusted index leaves the cell blank instead of asking the theme for an icon.
        if (index >= 0) {
            view.setImageBitmap(activity.iconThemeManager.getIconFromTheme(index));
        }
        return view;
    }
}
