/*
 * Builds the advanced settings screen as a stack of list sections. initContent first loads the
 * shared prefs, then adds a device-mode section only for pads, large or landscape phone-mode
 * screens, or a stored pad flag. After that it adds status bar, app hub, haptic, effects and
 * screen-level sections, some of which are skipped depending on installed plugins or system
 * settings. Choosing a device mode either saves the choice to the "mode_settings" prefs and closes
 * the screen, or shows a confirmation dialog. applyMode flips the "pad_switch" flag in
 * "home_settings" and restarts the launcher through restartLauncher. The screen-level section
 * reads the prefs field, so that field must be set before the section is added.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.DialogUtils;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.GridConfig;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.LauncherPrefs;
import cn.belrotor.launcher2.ui.ios.cb.AppHubNetworkSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.BlurAnimationSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsAnimationSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.NewStatusBarSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.ui.ios.cb.TouchVibrationSwitchCb;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class AdvanceSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener{

	/**
	 * Set to this at the start of initContent; showConfirmDialog uses it to load the dialog
	 * strings.
	 */
	Context context;
	
    private Intent intent;
	/**
	 * Assigned only in addModeSection, so it stays null when the mode section is not shown.
	 */
	private List  modeItems;
	/**
	 * The three mode constants are compared in onItemClick with the list item title parsed as an
	 * int, and they are stored 1-based in the "mode_settings" prefs.
	 */
	private final int modeFirst = 1;
	private final int modeSecond = 2;
	private final int modeThird = 3;
	/**
	 * Loaded in initContent from the "isPhone" prefs key "phonevaleus", with false kept as the
	 * default.
	 */
	private boolean isPhoneMode = false;
	private String modePrefsName = "mode_settings";
	private String switchValuesKey = "switch_values";
	private int currentMode = modeFirst;
	/**
	 * Sets value to "true" on the item at index i and "false" on all other SettingInfo items. An
	 * out-of-range i, such as -1, leaves none of them selected.
	 */
	private void setSelectedItem(List list, int i) {
		for (int j = 0, size = list.size(); j < size; j++) {
			SettingItem item = (SettingItem) list.get(j);
			if (item instanceof SettingInfo) {
				((SettingInfo) item).value = i == j ? "true" : "false";
			}
		}
	}
	
	private void showConfirmDialog(final int mode) {
        DialogUtils.show(context, context.getResources().getString(R.string.settings_pad_switch_tips),
        		context.getResources().getString(R.string.backup_tips_prompt), new ModeConfirmCallback(this,mode), AdvanceSettingsActivity.this);
    }
	
	/**
	 * For mode 2 or 3, pad_switch is always inverted and the launcher restarts. For mode 1, the
	 * current mode is reselected and the screen closes when isPhoneMode differs from isPad;
	 * otherwise the flag is inverted and the launcher restarts. commit writes synchronously, so
	 * the new value is stored before the restart begins.
	 */
	final void applyMode(int mode) {
		SharedPreferences pad_switch_settings = this.getSharedPreferences("home_settings",
				Context.MODE_PRIVATE);
        LauncherPrefs.getInstance(null);
		if(mode != modeFirst){
			pad_switch_settings.edit()
					.putBoolean("pad_switch", !LauncherPrefs.isPad)
					.commit();
			restartLauncher();
		}else{
			if (isPhoneMode != LauncherPrefs.isPad) {
				setSelectedItem(modeItems, currentMode - 1);
				AdvanceSettingsActivity.this.finish();
			}else{
				pad_switch_settings.edit()
				.putBoolean("pad_switch", !LauncherPrefs.isPad)
				.commit();
				restartLauncher();
			}
		}
	}
	
	/**
	 * Two switch rows, each with its own switch callback, grouped under the full-effects title.
	 */
	private void addEffectsSection(){
		IosLikeListContainer list=new IosLikeListContainer(this);
    	
    	List<SettingItem> items=new ArrayList<SettingItem>();
    	items.add(new SettingInfo("settings_toolbar_animation_name", 0, null, getString(R.string.settings_toolbar_animation), new EffectsAnimationSwitchCb()));
    	items.add(new SettingInfo("settings_blur_animation_name", 0, null, getString(R.string.settings_blur_animation), new BlurAnimationSwitchCb()));
    	
    	list.setItems(items);
    	list.setTitle(getString(R.string.settings_full_effects));
    	list.setDescription(getString(R.string.settings_toolbar_shadow_description));
    	
    	addView(list);
	}
	
	SharedPreferences prefs ;
	private void addAppHubSection() {
		IosLikeListContainer list=new IosLikeListContainer(this);
    	
    	List<SettingItem> items=new ArrayList<SettingItem>();
    	items.add(new SettingInfo("app_hub_switch_name", 0, null, getString(R.string.network_only_wlan), new AppHubNetworkSwitchCb()));
    	
    	list.setItems(items);
    	list.setTitle(getString(R.string.app_hub_name));
    	list.setDescription(getString(R.string.network_only_wlan_description));
    	
    	addView(list);
	}
	
	/**
	 * The fullscreen status bar row is shown only if at least one of the three notification plugin
	 * packages is installed and its plugin_page_enable_ flag in "plugin_toggle" is true. The flags
	 * are combined with OR, so, for example, only the notifications7 plugin being installed and
	 * enabled is enough. If plugin_toggle is null the row stays hidden.
	 */
	private void addStatusBarSection() {
		
		List<SettingItem> items=new ArrayList<SettingItem>();
		boolean p7InstalledThemeN = BitmapEffects.isPackageInstalled(this, "mobi.ralvoto.launcher.plugin.notifications7");
		boolean pInstalledThemeN = BitmapEffects.isPackageInstalled(this, "mobi.ralvoto.launcher.plugin.notifications");
		boolean p7ProInstalledThemeN = BitmapEffects.isPackageInstalled(this, "mobi.ralvoto.launcher.plugin.notifications7pro");

		
		SharedPrefsHelper mPluginToggle = SharedPrefsHelper.getNamedInstance(this, "plugin_toggle");
		boolean themeNotToggle = false;
		if(mPluginToggle != null){
			if (pInstalledThemeN==true) {
				themeNotToggle = mPluginToggle.getBoolean(
						"plugin_page_enable_mobi.ralvoto.launcher.plugin.notifications",false);
			}
			if(p7InstalledThemeN==true){
				themeNotToggle = mPluginToggle.getBoolean(
						"plugin_page_enable_mobi.ralvoto.launcher.plugin.notifications7",false)|| themeNotToggle;
			}
			if(p7ProInstalledThemeN==true){
				themeNotToggle = mPluginToggle.getBoolean(
						"plugin_page_enable_mobi.ralvoto.launcher.plugin.notifications7pro",false) || themeNotToggle;
			}
		}
		 
		if (themeNotToggle) {
			IosLikeListContainer list=new IosLikeListContainer(this);
	    	items.add(new SettingInfo("fullscreen_switch_name", 0, null, getString(R.string.settings_fullscreen_statusbar_title), new NewStatusBarSwitchCb()));
	    	
	    	list.setItems(items);
	    	list.setDescription(getString(R.string.settings_fullscreen_statusbar_summary));
	    	
	    	addView(list);
		}
	}

    /**
     * No container is added unless the system haptic feedback setting is 1 (a missing setting
     * counts as 1) and the launcher prefs do not disable vibration.
     */
    private void addHapticSection() {
		IosLikeListContainer list=new IosLikeListContainer(this);
    	
    	List<SettingItem> items=new ArrayList<SettingItem>();
    	boolean hapticFeedbackSupported = (Settings.System.getInt(
				getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1)
				&& !LauncherPrefs.getInstance(this).vibrationDisabled;
    	if(hapticFeedbackSupported){
	    	items.add(new SettingInfo("vib_switch_name", 0, null, getString(R.string.settings_vibration),new TouchVibrationSwitchCb()));
	    	
	    	list.setItems(items);
	    	
	    	addView(list);
    	}
    }
	
	/**
	 * The stored mode replaces the default of modeFirst before the items are marked, and this
	 * activity handles clicks on the rows.
	 */
	private void addModeSection() {
		
			currentMode = this.getSharedPreferences(
					modePrefsName, Context.MODE_PRIVATE).getInt(switchValuesKey, currentMode);
			
			intent = getIntent();
			IosLikeListContainer list=new IosLikeListContainer(this);
	    	
	    	modeItems = SettingInfoLoader.getInstance(this, R.array.settings_begin, R.array.settings_end)
	    			.getList(R.array.switch_mode_settngs);
	    	list.setTitle(getString(R.string.settings_device_mode_description));
	    	list.setItems(modeItems);
	    	list.getListView().setOnItemClickListener(this);
	    	
	    	addView(list);
	    	// Stored modes are 1-based and list
	    	// indices 0-based, so mode 3 selects index 2.
	    	setSelectedItem(modeItems, currentMode - 1);
		}
	int screenLevelStyle  = 0 ;
	List screenLevelItems ;
	IosLikeListContainer screenLevelContainer ;
	/**
	 * A stored style of 0 selects auto, 1 selects light, and any other value, for example 5,
	 * selects dark. Clicks go to ScreenLevelClickListener, which receives this activity.
	 */
	private void addScreenLevelSection() {
		 screenLevelStyle  = prefs.getInt("screen_level_style", 0);
			screenLevelContainer = new IosLikeListContainer(this);
			screenLevelContainer.setTitle(R.string.settings_screen_level_title);
			screenLevelItems = new ArrayList();
			SettingInfo autoLight = new SettingInfo("screen_level_0",
					4, null, getString(R.string.settings_auto),"false",null);
			SettingInfo lightLight = new SettingInfo("screen_level_1",
					4, null, getString(R.string.settings_screen_level_light),"false",null);
			SettingInfo darkLight = new SettingInfo("screen_level_2",
					4, null, getString(R.string.settings_screen_level_dark),"false",null);
			if(screenLevelStyle ==0){
				autoLight.value="true";
			}else if(screenLevelStyle==1){
				lightLight.value="true";
			}else{
				darkLight.value="true";
			}
			screenLevelItems.add(autoLight);
			screenLevelItems.add(lightLight);
			screenLevelItems.add(darkLight);
			screenLevelContainer.setItems(screenLevelItems);
			screenLevelContainer.getListView().setOnItemClickListener(new ScreenLevelClickListener(this));
			addView(screenLevelContainer);
	}
    
	@Override
	protected void initContent() {
		
		context = this ;
		// prefs must be assigned here, before addScreenLevelSection reads it.
		prefs = SettingsHelper.getInstance(this).getPreferences();
		 final SharedPreferences settings = this.getSharedPreferences(
				 "isPhone", MODE_PRIVATE);
		 final SharedPreferences padSettings = this.getSharedPreferences(
				 "ispad", MODE_PRIVATE);
		 boolean padBoolean = padSettings.getBoolean("ispadvalues", false);
		 isPhoneMode = settings.getBoolean("phonevaleus", isPhoneMode);
		 // phoneWithHorizontal is true only in landscape orientation.
		 int orientation = getResources().getConfiguration().orientation;
		 boolean phoneWithHorizontal = false;
		 if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			 phoneWithHorizontal = true;
		 }else{
			 phoneWithHorizontal =  false;
		 }
		// 平板、大屏或横屏的手机模式、或已记录为平板时显示设备模式选项
		if(LauncherPrefs.isPad || (isPhoneMode && ((GridConfig.shortSide > 480 && GridConfig.longSide > 640) || phoneWithHorizontal
				|| (GridConfig.shortSide > 640 && GridConfig.longSide > 480))) || padBoolean){
			// Reached, for example, with isPhoneMode true and a grid of 540 by 960, because 540 >
			// 480 and 960 > 640. With isPhoneMode false, only LauncherPrefs.isPad or the stored
			// "ispadvalues" flag opens the section.
			addModeSection();
		}
		addStatusBarSection();
		addAppHubSection();
		addHapticSection();
		addEffectsSection();
		addScreenLevelSection();
		
		setTitle(R.string.settings_advanced);
	}

	/**
	 * Uses commit so the value is written synchronously before the caller finishes the activity.
	 */
	void saveMode(int mode) {
		// addModeSection reads this value back as currentMode.
		getSharedPreferences(modePrefsName, MODE_PRIVATE).edit()
				.putInt(switchValuesKey, mode).commit();
	}
	
	/**
	 * 重启Launcher
	 */
	void restartLauncher() {
		// Clears the workspace, starts RestartThread, then blocks the calling thread for one
		// second before calling restartWithIntent.
		LauncherApplication app = (LauncherApplication) getApplication();
		Launcher mLauncher = app.getLauncher();
		LauncherModel.clearWorkspace(mLauncher,true);
		new RestartThread(this,"toast").start();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mLauncher.restartWithIntent();
	}

	@Override
	public void onItemClick(final AdapterView parent, View view, int position, long id) {
		final AbsSettingsActivity activity = this;
		// The row title must be numeric; a non-numeric title makes Integer.valueOf throw
		// NumberFormatException.
		int mode = Integer.valueOf(((SettingItem)parent.getItemAtPosition(position)).getTitle());
		 LauncherPrefs.getInstance(null);
    	 switch (mode) {  
    	 // Nothing happens if mode 1 is already current. The dialog is shown when isPhoneMode
    	 // equals isPad; otherwise the mode is saved and the screen closes.
    	 case modeFirst:  
    		 if(currentMode != modeFirst){
    			 if(isPhoneMode == LauncherPrefs.isPad){
    				 showConfirmDialog(modeFirst);
    			 }else{
    				 saveMode(modeFirst);
    				 activity.finish();
    			 }
    		 }
    		 break;  
    	 // For mode 2 the dialog is shown only on a pad; otherwise the mode is saved directly.
    	 case modeSecond:  
    		 if(currentMode !=  modeSecond){
    			 if(LauncherPrefs.isPad){
    				 showConfirmDialog(modeSecond);
    			 }else{
    				 saveMode(modeSecond);
    				 activity.finish();
    			 }
    		 }
    		 break;  
    	 // For mode 3 the dialog is shown only when not on a pad. Any title value other than 1 to
    	 // 3 matches no case and has no effect.
    	 case modeThird:  
    		 if(currentMode !=  modeThird){
    			 if(!LauncherPrefs.isPad){
    				 showConfirmDialog(modeThird);
    			 }else{
    				 saveMode(modeThird);
    				 activity.finish();
    			 }
    		 }
    		 break;  
    	 }  
	}

	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	@Override
	protected void onStop() {
		super.onStop();
	}
}
