/*
 * Adds trailing rows after SimpleAdapter's data rows, one per icon in extraItems. Each extra row
 * is inflated from extraLayoutId with its icon set in R.id.logo. The placeholderTag object marks
 * extra-row views, so a recycled view is reused only for the same kind of row.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * 为隐藏应用界面提供数据样式适配
 */
class HiddenAppAdapter extends SimpleAdapter{

	final HiddenAppSetting setting;

	private int extraCount;
	private int extraLayoutId;
	/**
	 * Compared by identity to recognise views inflated for extra rows.
	 */
	private Object placeholderTag = new Object();
	private int[] extraIcons;
	private LayoutInflater inflater;

	public HiddenAppAdapter(HiddenAppSetting setting, Context context, List<? extends Map<String, ?>> data, int layoutId, String[] from, int[] to, int[] extraItems, int extraLayoutId) {
		super(context, data, layoutId, from, to);
		this.setting = setting;
		this.extraCount = extraItems.length;
		this.extraIcons = extraItems;
		this.extraLayoutId = extraLayoutId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return super.getCount() + extraCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = super.getCount();
		View v;
		// Positions past the data map to extra icons. With 5 data rows and 2 extras, position 6
		// shows extraIcons[1].
		if (position >= count) {
			if (convertView ==null || convertView.getTag() != placeholderTag) {
				v = inflater.inflate(extraLayoutId, parent, false);
				v.setTag(placeholderTag);
			}else {
				v = convertView;
			}

			ImageView iv = (ImageView)v.findViewById(R.id.logo);
			if (iv != null) {
				iv.setImageResource(extraIcons[position - count]);
			}

		} else {
			if (convertView != null) {
				// A view tagged as an extra row is discarded, so SimpleAdapter builds its own row
				// instead of binding data into it.
				if (convertView.getTag() == placeholderTag) {
					convertView =null;
				} 
			}
			v = super.getView(position, convertView, parent);
			
		}
		return v;
	}
}
