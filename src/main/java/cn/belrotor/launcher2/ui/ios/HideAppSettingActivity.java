/*
 * Settings list for hidden apps and app locks that acts on three item keys: clear, password and
 * clear_applock. Protected actions call Launcher.passwordGuard.requestPassword with request code
 * 80 or 82. When it returns false the action runs at once; otherwise onActivityResult runs it when
 * that request comes back with RESULT_OK. The static pendingAction records what code 80 should
 * run. Code 81 comes back from SettingsLockActivity and turns garden_switch on.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.DialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.AppLockUris;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.SettingsLockActivity;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.ralvoto.launcher7hdpro.R;

public class HideAppSettingActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read by handleAction after a code 80 result; any value other than "clear" (ignoring case)
	 * opens the lock settings.
	 */
	public static String pendingAction = "password";
	
	
    @Override
    protected void initContent() {
    	
    	setTitle(R.string.garden_list_title);
    	
    	SettingInfoLoader loader = SettingInfoLoader.getInstance(this, R.array.settings_begin, R.array.settings_end);
    	IosLikeListContainer listContainer = new IosLikeListContainer(this);
    	listContainer.setItems(loader.getList(R.array.hide_app));
    	listContainer.setDescription(loader.getString(R.array.hide_app));
    	addView(listContainer);

    	ListView itemListView = listContainer.getListView();
    	if (itemListView != null) {
    		itemListView.setOnItemClickListener(this);
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 80 runs the action stored before the password request.
		if(80 == requestCode && Activity.RESULT_OK == resultCode) {
			handleAction(pendingAction);

		} else if (81 == requestCode && Activity.RESULT_OK == resultCode) {
		// Code 81 is the result of openLockSettings; preferences are written only when the helper
		// returns them.
		SharedPreferences preferences = 
        			SettingsHelper.getInstance(HideAppSettingActivity.this)
        			.getPreferences();
            if (preferences != null) { 
                preferences.edit()
                .putBoolean("garden_switch", true)
                .commit();
            }   
		} else if (82 == requestCode && Activity.RESULT_OK == resultCode) {
			// Code 82 deletes from the app lock notify URI with no selection.
			getContentResolver().delete(AppLockUris.APPLOCK_NOTIFY_URI, 
					null, null);
		}
	}

	private void handleAction(String action) {
		if ("clear".equalsIgnoreCase(action)) {
		unhideAllApps();
		} else {
		openLockSettings();
		}
	}
	
    /**
     * Sets garden_switch to false, marks the item cache busy and closes this screen.
     */
    private void unhideAllApps() {
	SharedPreferences preferences = SettingsHelper.getInstance(HideAppSettingActivity.this).getPreferences();
	if (preferences != null) { 
	    preferences.edit().putBoolean("garden_switch", false).commit();
	}
	ItemCache cache = ItemCache.getInstance(null);
	cache.setBusy(true);
	
	finish();
    }

	/**
	 * Its RESULT_OK arrives as request code 81 and turns garden_switch on.
	 */
	private void openLockSettings() {
		Intent intent = new Intent();
		intent.setClass(this, SettingsLockActivity.class);
		startActivityForResult(intent, 81);
	}
	
    /**
     * With no passwordGuard nothing happens; with a false return the unhide runs at once.
     */
    final void unhideAllAfterPassword() { 
		pendingAction = "clear";
		if (Launcher.passwordGuard != null && !(Launcher.passwordGuard.requestPassword(this, 80, null, null, null)) ) {
		handleAction(pendingAction);
		}
    }
    
    /**
     * With no passwordGuard nothing happens; otherwise the app lock rows are deleted at once or
     * after the code 82 result.
     */
    final void unlockAllAfterPassword() {
	pendingAction = "clear";
	if (Launcher.passwordGuard != null && !(Launcher.passwordGuard.requestPassword(this, 82, null, null, null)) ) {
	    getContentResolver().delete(AppLockUris.APPLOCK_NOTIFY_URI, null, null);
	}
    }

	/**
	 * After the password check, handleAction sees "password" and opens SettingsLockActivity.
	 */
	private void changePasswordAfterPassword() {
		pendingAction = "password";
		if (Launcher.passwordGuard != null && !(Launcher.passwordGuard.requestPassword(this, 80, null, null, null))) {
		    handleAction(pendingAction);
		}
	}

	/**
	 * Keys are compared ignoring case. clear and clear_applock first ask for confirmation,
	 * password goes straight to the password check, and other keys are ignored.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

    	SettingItem item = (SettingItem) parent.getItemAtPosition(position);
        String key = item.getKey();
        if ("clear".equalsIgnoreCase(key)) {
        	confirmUnhideAll();
            
        } else if ("password".equalsIgnoreCase(key)) {
    		changePasswordAfterPassword();
        } else if ("clear_applock".equalsIgnoreCase(key)) {
        	confirmUnlockAll();
    	}
	}
	/**
	 * OK hands this activity to UnhideAllAppsListener, and Cancel has no listener. Touch-outside
	 * cancel is set on DialogBuilder's active dialog, read after show().
	 */
	private void confirmUnhideAll() {
		
		final DialogBuilder dialog = new DialogBuilder(this);

		
		dialog.setTitleResId(R.string.unhide_all_apps_title);
		dialog.setMessageResId(R.string.unhide_all_apps_prompt);
		
		dialog.setFirstButton(R.string.ok_button, new UnhideAllAppsListener(this));
		dialog.setSecondButton(R.string.cancel_button, null).show();
        DialogBuilder.getActiveDialog().setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Same confirmation flow as confirmUnhideAll, using UnlockAllAppsListener for the OK button.
	 */
	private void confirmUnlockAll() {
		
		final DialogBuilder dialog = new DialogBuilder(this);

		dialog.setTitleResId(R.string.unlock_all_apps_title);
		dialog.setMessageResId(R.string.unlock_all_apps_prompt);
		
		dialog.setFirstButton(R.string.ok_button, new UnlockAllAppsListener(this));
		dialog.setSecondButton(R.string.cancel_button, null).show();
        DialogBuilder.getActiveDialog().setCanceledOnTouchOutside(true);
	}

}
