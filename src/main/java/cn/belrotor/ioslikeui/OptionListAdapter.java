/*
 * Shows a list or array of strings as rows built from one item layout, giving the last row a
 * different background from the others. The row count is taken once in the constructor, so growing
 * or shrinking the list later does not change which row is treated as last.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class OptionListAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private int count;

    public OptionListAdapter(Context context, List datas) {
        super(context, 0, datas);
        inflater = LayoutInflater.from(context);
        count = datas.size();
    }

    public OptionListAdapter(Context context, String[] datas) {
        super(context, 0, datas);
        inflater = LayoutInflater.from(context);
        count = datas.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String content = (String) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.ITEM_LAYOUT, parent, false);
        }
        // With count 3, only position 2 gets BG_LAST. A recycled view has its background set again
        // every time, so a row that used to be last does not keep BG_LAST.
        if (count - 1 == position) {
            ((TextView) convertView).setBackgroundResource(DrawableRes.BG_LAST);
        } else {
            ((TextView) convertView).setBackgroundResource(DrawableRes.BG_NORMAL);
        }
        ((TextView) convertView).setText(content);
        return convertView;
    }
}
