/*
 * Adapts one flat list of AppItems, headers and apps alike, to rows of one layout. Because getView
 * reuses convertView, each call resets typeface, size visibility and click handling for both kinds
 * of row. The app row directly after a TYPE_MAIN_HEADER opens targetClass; other app rows open
 * their picture.
 */
package mobi.ralvoto.guide.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.guide.common.GuideConstants;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * The guide's rows: group headers in bold, apps with their share of the size and whether they are
 * installed. A tap on an app shows its picture; on the main item, it goes on to targetClass.
 */
public class ItemAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList items;
	private final String targetClass;

	public ItemAdapter(Context context, ArrayList items, String targetClass) {
		this.context = context;
		this.items = items;
		this.targetClass = targetClass;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.guide_item, parent, false);
		AppItem item = (AppItem) items.get(position);
		TextView title = (TextView) row.findViewById(R.id.guide_item_title);
		TextView size = (TextView) row.findViewById(R.id.guide_item_size);
		title.setText(item.getTitle());
		// Any nonzero type is a header: TYPE_MAIN_HEADER, TYPE_ITEMS_HEADER or TYPE_EXTRA_HEADER.
		boolean header = item.getType() != 0;
		title.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		size.setVisibility(header ? View.GONE : View.VISIBLE);
		if (header) {
			// A recycled row may still carry an app row's listener; clearing it does not reset
			// clickable, so that is done next.
			row.setOnClickListener(null);
			row.setClickable(false);
			return row;
		}
		// Any state other than STATE_NOT_INSTALLED counts as installed; either string is formatted
		// with the item's percent.
		boolean installed = !item.getInstallState(context.getPackageManager(), context)
				.equals(GuideConstants.STATE_NOT_INSTALLED);
		size.setText(context.getString(installed ? R.string.guide_item_installed : R.string.guide_item_size,
				item.getPercent()));
		// Row 0 has no row before it. With rows [main header, app, items header, app], only row 1
		// gets targetClass.
		boolean main = position > 0 && ((AppItem) items.get(position - 1)).getType() == GuideConstants.TYPE_MAIN_HEADER;
		row.setOnClickListener(new ItemClickListener(context, item, main ? targetClass : null));
		return row;
	}
}
