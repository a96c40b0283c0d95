/*
 * Builds one settings group as a vertical stack of a title slot, a white list of rows and a
 * description line; the title and description stay hidden until something is set. The rows come
 * from a shared list of SettingItem objects, and every change to that list goes through refresh,
 * which tells the adapter and lays the list out again. The adapter builds each row from its item's
 * type and resolved value. The click listener and the switch listener send user changes back
 * through the item's onClick and setChecked, and switch changes then reach the screen's own
 * listener.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of setting rows: an optional title (or title view), the rows, and an optional
 * description below. Row types: 0 switch, 4 check mark (value "true"), 1/2 arrow row, 13 row with
 * icon (check mark when its value is "true", arrow otherwise). A tapped row runs its own
 * callback unless the screen sets another item click listener on getListView().
 */
public class IosLikeListContainer extends LinearLayout {
    /**
     * Read by the adapter and by both listeners, and a list position indexes straight into it.
     * Every element must be a SettingItem because each reader casts to it. After any change, call
     * refresh so the rows match.
     */
    private final List items = new ArrayList();
    private final IosLikeListView listView;
    private final ItemAdapter adapter = new ItemAdapter();
    private final LinearLayout titleSlot;
    private final TextView titleView;
    private final TextView descriptionView;
    /**
     * When this is null, only the item hears switch changes.
     */
    private OnCheckedChangeListener checkedChangeListener;

    public IosLikeListContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Each value is rounded to whole pixels. For example, 15dp at density 2 gives 30px.
        int pad = dp(15);
        titleSlot = new LinearLayout(context);
        titleSlot.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xff6d6d72);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setPadding(pad, 0, pad, dp(6));
        titleSlot.addView(titleView);
        // setTitle or setTitleContent shows it.
        titleSlot.setVisibility(GONE);
        addView(titleSlot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = new IosLikeListView(context);
        listView.setBackgroundColor(0xffffffff);
        listView.setDivider(new ColorDrawable(0xffc8c7cc));
        listView.setDividerHeight(Dimens.dividerHeight);
        listView.setScrollContainer(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RowClickListener());
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        descriptionView = new TextView(context);
        descriptionView.setTextColor(0xff6d6d72);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descriptionView.setPadding(pad, dp(6), pad, 0);
        descriptionView.setVisibility(GONE);
        addView(descriptionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Groups after the first are spaced by a 30dp top margin; setLayoutParams() replaces this
        // for the first group.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(30);
        setLayoutParams(params);
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel. For example, 15dp at density 1.5 is 22.5, plus 0.5 gives
        // 23.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Layout of the first group of a screen: it starts below the title bar.
     */
    public void setLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Dimens.itemTopMargin;
        setLayoutParams(params);
    }

    public void setItems(List newItems) {
        items.clear();
        // The items are copied into this container's own list, so later changes to newItems do not
        // affect the rows.
        items.addAll(newItems);
        refresh();
    }

    public void addItems(List moreItems) {
        for (Object item : moreItems) {
            // contains uses equals, so an item already present is skipped. That includes a second
            // copy inside moreItems itself, so no item ends up listed twice.
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        refresh();
    }

    public void removeItems(List oldItems) {
        // Every element equal to any of oldItems is removed.
        items.removeAll(oldItems);
        refresh();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Redraws the rows from their items' current values.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        // The list view sizes itself to all of its rows, so a change in row count must be followed
        // by a new layout pass.
        listView.requestLayout();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Unlike the description, the slot is shown even when the text is null or empty.
        titleSlot.setVisibility(VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    /**
     * Puts the given view in place of the title text.
     */
    public void setTitleContent(View content) {
        // This also removes the default title text view, as well as any content view set earlier.
        titleSlot.removeAllViews();
        titleSlot.addView(content);
        titleSlot.setVisibility(VISIBLE);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        // A null or empty description hides the line, so it takes no space.
        descriptionView.setVisibility(description == null || description.length() == 0 ? GONE : VISIBLE);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    private static boolean isTrue(Object value) {
        // Only Boolean.TRUE or the exact string "true" counts as on. Anything else, null included,
        // counts as off.
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            // The value is resolved every time a row is built, which is how refresh brings in the
            // items' current values.
            SettingItem item = (SettingItem) items.get(position);
            int type = item.getType();
            Object value = item.resolveValue(context);

            // convertView is ignored, so each call makes a new row with new views and listeners.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(Dimens.itemHeight);
            int pad = dp(15);
            row.setPadding(pad, 0, pad, 0);

            // The first entry of getIcons() wins over getIcon(), so getIcons() must return an
            // array of at least one element. With no icon, the label starts at the row's left
            // padding.
            Drawable icon = item.getIcons()[0] != null ? item.getIcons()[0] : item.getIcon();
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(icon);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LayoutParams iconParams = new LayoutParams(IosLikeListView.iconSize, IosLikeListView.iconSize);
                iconParams.rightMargin = pad;
                row.addView(iconView, iconParams);
            }

            TextView label = new TextView(context);
            label.setTextColor(0xff000000);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // The summary wins over the title whenever it is non-null.
            label.setText(item.getSummary() != null ? item.getSummary() : item.getTitle());
            // Zero width with weight 1 gives the label all leftover width, which pushes the
            // subtitle and mark to the right edge.
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            if (item.getSubtitle() != null) {
                TextView subtitle = new TextView(context);
                subtitle.setTextColor(0xff8e8e93);
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                subtitle.setSingleLine(true);
                subtitle.setText(item.getSubtitle());
                row.addView(subtitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }

            if (type == 0) {
                IosLikeToggleButton toggle = new IosLikeToggleButton(context);
                toggle.setChecked(isTrue(value));
                // The tag is how ToggleListener finds the item again.
                toggle.setTag(item);
                // A focusable child inside a ListView row stops the list from getting item clicks,
                // so the switch is kept unfocusable.
                toggle.setFocusable(false);
                toggle.setOnCheckedChangeListener(new ToggleListener());
                row.addView(toggle);
            } else {
                // Type 13 becomes a check row only when its value is exactly "true" or "false".
                // For example, "false" gives an empty check, while "Wi-Fi" or null gives an arrow.
                // Type 4 is always a check row.
                boolean checkRow = type == 4 || (type == 13 && ("true".equals(value) || "false".equals(value)));
                TextView mark = new TextView(context);
                mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                mark.setPadding(dp(8), 0, 0, 0);
                if (checkRow) {
                    mark.setTextColor(0xff007aff);
                    mark.setText(isTrue(value) ? "\u2713" : "");
                } else if (type == 1 || type == 2 || type == 13) {
                    mark.setTextColor(0xffc7c7cc);
                    mark.setText("\u203a");
                }
                // The mark is added even without text, so each non-switch row keeps an 8dp gap at
                // its right end.
                row.addView(mark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            return row;
        }
    }

    /**
     * Runs the row's callback; a switch row flips its switch.
     */
    private class RowClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes items directly, the same way getView does.
            SettingItem item = (SettingItem) items.get(position);
            if (item.getType() == 0) {
                ViewGroup row = (ViewGroup) view;
                // getView adds the switch last for type 0, so it is the row's last child. Its
                // onClick flips it and fires ToggleListener, just as a direct tap on the switch
                // would.
                View last = row.getChildAt(row.getChildCount() - 1);
                if (last instanceof IosLikeToggleButton) {
                    ((IosLikeToggleButton) last).onClick(last);
                }
            } else {
                // A null changedValue marks a plain tap rather than a switch change.
                item.onClick(getContext(), null);
            }
        }
    }

    /**
     * Stores a switch's new state in its item (and its callback), then tells the screen.
     */
    private class ToggleListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(IosLikeToggleButton button, boolean isChecked) {
            SettingItem item = (SettingItem) button.getTag();
            // The item's callback receives the new state before setChecked stores it in the item.
            item.onClick(getContext(), Boolean.valueOf(isChecked));
            item.setChecked(isChecked);
            if (checkedChangeListener != null) {
                // The screen is told last, after the item already holds the new state.
                checkedChangeListener.onCheckedChanged(button, isChecked);
            }
        }
    }
}
