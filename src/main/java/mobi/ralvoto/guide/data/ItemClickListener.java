/*
 * Built by ItemAdapter for each app row. With a targetClass it starts that activity in this
 * package; otherwise it starts Detail_Activity with the item's picture URL.
 */
package mobi.ralvoto.guide.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import mobi.ralvoto.guide.Detail_Activity;
import mobi.ralvoto.guide.common.GuideConstants;

/**
 * Opens targetClass when given one (the main item's row), else the app's picture in Detail_Activity.
 */
class ItemClickListener implements View.OnClickListener {
	final Context context;
	final AppItem item;
	final String targetClass;
	ItemClickListener(Context context, AppItem item, String targetClass) {
		this.context = context;
		this.item = item;
		this.targetClass = targetClass;
	}
	public void onClick(View view) {
		Intent intent = new Intent();
		if (targetClass != null) {
			// ComponentName needs the fully qualified class name of an activity in this app's
			// package.
			intent.setComponent(new ComponentName(context.getPackageName(), targetClass));
		} else {
			intent.setClass(context, Detail_Activity.class);
			intent.putExtra(GuideConstants.EXTRA_URL, item.getPicture());
		}
		context.startActivity(intent);
	}
}
