/*
 * Builds two setting groups, icon sort and icon backup, from array resources, giving each entry a
 * summary string and each group its own click listener. It keeps the running Launcher's Handler so
 * that those listeners can forward a Message through sendToLauncher. showToast shows centered,
 * long-lasting feedback.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class IconSortActivity extends AbsSettingsActivity {
	
	Handler handler;
	Message pendingMessage = null;

	/**
	 * Launcher is started even when no handler was found, in which case the message is dropped.
	 */
	void sendToLauncher(Message msg) {
		if (null != handler) {
			handler.sendMessage(msg);
		}
		startActivity(new Intent(this, Launcher.class));
	}

	private void attachLauncherHandler() {
		// If no Launcher instance is registered with the application, handler stays null.
		Launcher launcher = ((LauncherApplication)getApplication()).getLauncher();
		if (null != launcher) {
			handler = launcher.getHandler();
		}
	}

	@Override
	protected void initContent() {
		this.setTitle(R.string.icon_sort_title);
		
		attachLauncherHandler();

		SettingInfoLoader mSettingInfoLoader = SettingInfoLoader
				.getInstance(this, R.array.settings_begin,
						R.array.settings_end);

		IosLikeListContainer listContainer = new IosLikeListContainer(this);
		List<SettingItem> groupLayoutInfo = mSettingInfoLoader.getList(R.array.icon_sort);

		String[] iconSortInfo = getResources().getStringArray(R.array.settings_layout_item);

		// Summaries pair with entries by index, so settings_layout_item needs at least as many
		// strings as the icon_sort list has entries.
		for (int i = 0; i < groupLayoutInfo.size(); i++) {
			((SettingInfo) groupLayoutInfo.get(i)).setSummary(iconSortInfo[i]);
		}
		listContainer.setItems(groupLayoutInfo);
		listContainer.getListView().setOnItemClickListener(new IconSortItemClickListener(this));
		addView(listContainer);

		IosLikeListContainer listContainer2 = new IosLikeListContainer(this);
		List<SettingItem> groupLayoutInfo2 = mSettingInfoLoader.getList(R.array.icon_backup);

		// The backup entries take the last two summaries
		String[] iconSortInfo2 = getResources().getStringArray(R.array.settings_layout_item);
		((SettingInfo) groupLayoutInfo2.get(0)).setSummary(iconSortInfo2[iconSortInfo2.length - 2]);
		((SettingInfo) groupLayoutInfo2.get(1)).setSummary(iconSortInfo2[iconSortInfo2.length - 1]);
		listContainer2.setItems(groupLayoutInfo2);		
		listContainer2.getListView().setOnItemClickListener(new IconBackupItemClickListener(this));
		addView(listContainer2);
	}

	protected void showToast(final int msgId) {
	
		// Uses the application context rather than the activity context.
		Context ctx = this.getApplicationContext();

		Toast toast = Toast.makeText(ctx, msgId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	
	}
	
}
