/*
 * Serves one TextView per installed theme to the grid, with the preview drawn above the text.
 * Selection is held as a package pattern or, failing that, a position, and both setters refresh
 * the grid. Count and item reads lock the themes list, which the adapter keeps by reference from
 * the activity.
 */
package cn.belrotor.theme.manager.ui;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.belrotor.theme2.ThemeInfo;

/**
 * Grid cells of the theme manager: each theme's preview above its title and author. The selected
 * theme (by package pattern, else by position) is highlighted.
 */
public class ThemeListAdapter extends BaseAdapter {
    private final ThemeManagerActivity activity;
    private final ArrayList themes;
    private String selectedPackage;
    private int selectedPosition = -1;

    public ThemeListAdapter(ThemeManagerActivity activity, ArrayList themes) {
        this.activity = activity;
        this.themes = themes;
    }

    public void setSelectedPackage(String packagePattern) {
        selectedPackage = packagePattern;
        // A package choice clears the position, so later highlighting goes by package only.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // When the position is out of range it is still stored, but any earlier package stays and
        // still decides the highlight in getView.
        if (position >= 0 && position < getCount()) {
            selectedPackage = ((ThemeInfo) getItem(position)).packagePattern;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        synchronized (themes) {
            return themes.size();
        }
    }

    public Object getItem(int position) {
        synchronized (themes) {
            // Past the end this returns null, which getView renders as an empty cell.
            return position < themes.size() ? themes.get(position) : null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused only when they are TextViews; all styling is set again because
        // a recycled cell keeps its old state.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextColor(Color.WHITE);
        view.setPadding(4, 4, 4, 4);
        ThemeInfo theme = (ThemeInfo) getItem(position);
        if (theme == null) {
            view.setText(null);
            view.setCompoundDrawables(null, null, null, null);
            return view;
        }
        view.setText(theme.author != null ? theme.defaultTitle + "\n" + theme.author : theme.defaultTitle);
        BitmapDrawable preview = null;
        // A recycled bitmap cannot be drawn, so the cell shows no preview instead.
        if (theme.preview != null && !theme.preview.isRecycled()) {
            preview = new BitmapDrawable(activity.getResources(), theme.preview);
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, preview, null, null);
        // A package match wins whenever a package is set; the position is compared only when none
        // is.
        boolean selected = selectedPackage != null ? selectedPackage.equals(theme.packagePattern)
                : position == selectedPosition;
        view.setBackgroundColor(selected ? 0xFF3478F6 : Color.TRANSPARENT);
        return view;
    }
}
