/*
 * On a click, merges the activity's main item, items and extra items into one list, keeps those
 * the package manager does not find, then either opens the target or starts apkDownLoaderService
 * with them.
 */
package mobi.ralvoto.guide;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import mobi.ralvoto.guide.common.GuideConstants;
import mobi.ralvoto.guide.data.AppItem;
import mobi.ralvoto.guide.service.apkDownLoaderService;

/**
 * Hands the listed apps that are not installed to apkDownLoaderService; with all of them
 * installed, it goes on to the target.
 */
class OpenButtonListener implements View.OnClickListener {
	final Guide_Activity activity;
	OpenButtonListener(Guide_Activity activity) {
		this.activity = activity;
	}
	public void onClick(View view) {
		ArrayList listed = new ArrayList();
		// The main item may be absent; both lists are added even when empty.
		if (activity.appData.getMainItem() != null) {
			listed.add(activity.appData.getMainItem());
		}
		listed.addAll(activity.appData.getItems());
		listed.addAll(activity.appData.getExtraItems());
		ArrayList missing = new ArrayList();
		for (int i = 0; i < listed.size(); i++) {
			AppItem item = (AppItem) listed.get(i);
			// Install state is checked at click time, so an app installed after the list loaded is
			// not downloaded again.
			if (item.getInstallState(activity.getPackageManager(), activity).equals(GuideConstants.STATE_NOT_INSTALLED)) {
				missing.add(item);
			}
		}
		if (missing.isEmpty()) {
			activity.openTarget();
			return;
		}
		Intent intent = new Intent(activity, apkDownLoaderService.class);
		intent.putExtra(GuideConstants.EXTRA_ITEMS, missing);
		activity.startService(intent);
	}
}
