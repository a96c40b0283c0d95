/*
 * Lets the user pick a replacement icon for one launcher shortcut, which the caller passes in as
 * "icon_shortcut_info". initContent stacks two list sections under the tag "deafual" and inflates
 * two grid pages tagged "current_theme" and "application_icon". onItemClick either switches to a
 * grid or launches an image picker, and onClick and the back key switch back to the list. The
 * static currentMode records which page is showing, and onClick and onKeyDown test it. A gallery
 * pick comes back through onActivityResult, which returns the processed image path and the
 * shortcut id to the caller and finishes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.LauncherPrefs;
import cn.belrotor.launcher2.PackageUtils;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.theme2.IconThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class IosLikeIconOriginalIconActivity extends AbsSettingsActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Static, so it outlives a single activity instance. It only ever holds string literals, so
	 * the reference comparisons in onClick and onKeyDown match the tags.
	 */
	private static String currentMode = "deafual";
	IconThemeManager iconManager;

	ArrayList themeItems = new ArrayList();
	List iconItems = new ArrayList();

	Intent intent;
	private Bundle extras;

	AtomItemInfo shortcutInfo;

	private GridView themeGridView;
    private GridView appIconGridView;

	String customIconPath = null;
	

	PackageManager packageManager;
	LauncherPrefs launcherConfig;
	int iconWidth;
	int iconHeight;

	@Override
	public void initContent() {

		LauncherPrefs.getInstance(this);
		iconWidth = LauncherPrefs.iconWidth;
		iconHeight = LauncherPrefs.iconHeight;
		packageManager = getPackageManager();

		launcherConfig = LauncherPrefs.getInstance(this);

		setTitle(R.string.icon_design_original_icon_name);

		SettingInfoLoader loader = SettingInfoLoader.getInstance(this,
				R.array.settings_begin, R.array.settings_end);
		IosLikeListContainer container = new IosLikeListContainer(this);
		List settingItems = loader
				.getList(R.array.icon_design_original_icon_current);

		container.setItems(settingItems);

		// Both list sections share the tag "deafual", so switchPage("deafual") brings them back
		// together.
		addTaggedChild(container, "deafual");
		container.getListView().setOnItemClickListener(this);

		container = new IosLikeListContainer(this);

		settingItems = loader.getList(R.array.icon_design_original_icon_system);
		container.setItems(settingItems);

		addTaggedChild(container, "deafual");
		container.getListView().setOnItemClickListener(this);

		iconManager = IconThemeManager.getInstance(this);
		iconManager.loadThemeList(themeItems);
		iconItems = PackageUtils.getSortedLauncherActivities(this);

		intent = getIntent();
		extras = intent.getExtras();
		// The shortcut is kept because its item id is sent back with a gallery result.
		shortcutInfo = (AtomItemInfo) extras
				.getParcelable("icon_shortcut_info");

		LayoutInflater flater = LayoutInflater.from(this);
		themeGridView = (GridView) flater.inflate(R.layout.ios_icon_background,
				null);
		// Each grid is inflated once here; its adapter and listener are attached only when the
		// matching list item is tapped.
		addTaggedView(themeGridView, "current_theme");
        appIconGridView = (GridView) flater.inflate(R.layout.ios_icon_background,
                null);
        addTaggedView(appIconGridView, "application_icon");

		// The reset matters because the static field may still hold a grid tag left by an earlier
		// instance.
		switchPage("deafual");
		currentMode = "deafual";
	}
	
	
	//选择系统中图片的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and the request code is not checked, so any OK result is
        // treated as an image pick.
        if(resultCode == RESULT_OK)
        {
        	Uri imagePath = data.getData();
        	File picked = ImageFileUtils.getImageFile(this, imagePath);
        	// A picture that cannot be copied leaves the activity open, as a cancelled pick does.
        	if (picked == null) {
        		return;
        	}
        	customIconPath = ImageFileUtils.processImage(picked.toString(), 2);		
    		// The picker's own result intent is reused as the reply, with the custom path, the
    		// shortcut id and request 2 added.
    		data.putExtra("icon_shortcut_custom_path", customIconPath);
    		data.putExtra("icon_shortcut_id", shortcutInfo.getItemId());
    		data.putExtra("request", 2);
          
    		setResult(RESULT_OK, data);
    		finish();
        }
	}

	@Override
	public void onClick(View v) {
		// On either grid page a click returns to the list instead of reaching the base class
		// handler.
		if (currentMode != "current_theme" && currentMode != "application_icon") {
			super.onClick(v);
		} else {
			switchPage("deafual");
			currentMode = "deafual";
			setTitle(R.string.icon_design_original_icon_name);
			scheduleEntrance();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SettingItem item = (SettingItem) parent.getItemAtPosition(position);
		String key = item.getKey();

		final Intent intent = new Intent();

		if ("current_theme".equals(key)) {
			currentMode = "current_theme";
			setTitle(R.string.icon_design_original_icon_current);

			// A new listener and adapter, each given this activity, are set on every visit to this
			// page.
			themeGridView.setOnItemClickListener(new ThemeItemClickListener(this));
			themeGridView.setAdapter(new ThemeAdapter(this, this));

			switchPage("current_theme");
			scheduleEntrance();

		} else if ("application_icon".equals(key)) {
            // The mode is set to "current_theme" on the app-icon page as well; onClick and
            // onKeyDown treat both tags alike, so the return to the list works the same.
            currentMode = "current_theme";
            setTitle(R.string.icon_design_original_application_icon);

            appIconGridView.setOnItemClickListener(new AppIconItemClickListener(this));
            appIconGridView.setAdapter(new AppIconAdapter(this, this));

            switchPage("application_icon");
            scheduleEntrance();

		} else if ("system_gallery".equals(key)) {
			// Starts a content pick for any image type under request code 2; the chosen image
			// arrives in onActivityResult.
			intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            
            this.startActivityForResult(intent, 2);

        }

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key takes this path; other keys go to the base class. On the list page the
		// activity finishes; on a grid page it returns to the list. Returning false lets the key
		// continue to the framework.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (currentMode != "current_theme" && currentMode != "application_icon") {
			finish();
		} else {
			switchPage("deafual");
			currentMode = "deafual";
			setTitle(R.string.icon_design_original_icon_name);
			scheduleEntrance();
		}

		return false;
	}

}
