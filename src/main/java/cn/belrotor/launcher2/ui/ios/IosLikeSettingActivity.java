/*
 * Builds the main settings page from resource arrays: widget layer mode, icon options, shortcuts,
 * a task-view widget section and advanced settings, added top to bottom in that order. The
 * task-view widget is chosen in steps. pickTaskViewWidget allocates an id from appWidgetHost and
 * opens the system picker under request 0. onActivityResult passes the id to bindWidget, which may
 * open the widget's configure activity under request 1. saveTaskViewWidget then stores the id
 * under "taskview_widget_id" and shows the widget's label. A widget is kept only when the span
 * computed from its minimum size has 1 as its second entry; otherwise its id is deleted and a
 * toast is shown.
 */
package cn.belrotor.launcher2.ui.ios;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherPrefs;
import cn.belrotor.launcher2.WidgetDragManager;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.ui.ios.cb.TaskViewWidgetSwitchCb;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

/**
 *
 * Settings page.
 * 
 */

public class IosLikeSettingActivity extends AbsSettingsActivity implements
		AdapterView.OnItemClickListener {

	private Message pendingMessage = null;
	private Handler launcherHandler;

	private ArrayList widgetSettingItems;
	private ArrayList taskViewItems;
	private IosLikeListContainer taskViewContainer;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * 0 means no task-view widget is stored. buildTaskViewSection loads the real value from
	 * "taskview_widget_id".
	 */
	private int taskViewWidgetId = 0;

	private SettingInfo widgetInfoItem;
	private AppWidgetHost appWidgetHost = null;
	private Context context;

	/**
	 * Only the second item of settings_general gets a subtitle, chosen from the stored layer mode:
	 * 3 when unset, which shows the "none" string. A value outside 0 to 3 leaves the subtitle
	 * untouched, and no click listener is set on this section here.
	 */
	private void addWidgetModeSetting(SettingInfoLoader loader) {

		IosLikeListContainer container = new IosLikeListContainer(this);
		int layerMode = prefs.getInt(
				"widget_layer_mode",
				3);
		List settingItems = loader.getList(R.array.settings_general);
		SettingItem item = (SettingItem) settingItems.get(1);

		switch (layerMode) {
		case 0:
			item.setSubtitle(getString(R.string.widget_page_mode_layer1));
			break;
		case 1:
			item.setSubtitle(getString(R.string.widget_page_mode_layer2));
			break;
		case 2:
			item.setSubtitle(getString(R.string.widget_page_mode_single_page));
			break;
		case 3:
			item.setSubtitle(getString(R.string.widget_settings_effect_none));
			break;
		}
		container.setItems(settingItems);
		addView(container);
	}

	private void bindWidget(int appWidgetId) {
		// The stored id is deleted before the new widget is checked, so a rejected widget also
		// clears the old one.
		if (taskViewWidgetId != 0) {
			appWidgetHost.deleteAppWidgetId(taskViewWidgetId);
		}
		final AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(getBaseContext());
		AppWidgetProviderInfo appWidgetInfo = widgetManager
				.getAppWidgetInfo(appWidgetId);
		int[] spans = WidgetDragManager.computeCellSpan(getApplicationContext(),
				appWidgetInfo.minWidth, appWidgetInfo.minHeight);
		// Any second span entry other than 1 deletes the new id and resets taskViewWidgetId to 0.
		if (spans[1] != 1) {
			appWidgetHost.deleteAppWidgetId(appWidgetId);
			taskViewWidgetId = 0;
			Toast.makeText(
					this.context,
					R.string.widget_prompt,
					Toast.LENGTH_SHORT).show();
		} else {
			// A widget with a configure activity is saved only after that activity returns OK
			// under request 1; a widget without one is saved at once.
			if (appWidgetInfo.configure != null) {
				Intent configIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				configIntent.setComponent(appWidgetInfo.configure);
				configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				if (configIntent != null) {
					try {
						startActivityForResult(configIntent, 1);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getBaseContext(),
								"Configuration activity not found",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				saveTaskViewWidget(appWidgetId);
			}
		}
	}

	private void saveTaskViewWidget(int appWidgetId) {

		final AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(getBaseContext());

		final AppWidgetProviderInfo providerInfo = widgetManager
				.getAppWidgetInfo(appWidgetId);
		// An id that no longer resolves to a provider is ignored, and the stored id is left as it
		// was.
		if (providerInfo != null) {
			int[] spans = WidgetDragManager.computeCellSpan(getApplicationContext(),
					providerInfo.minWidth, providerInfo.minHeight);
			// The span check is repeated because this method is also reached from the configure
			// result, not only from bindWidget.
			if (spans[1] != 1) {
				appWidgetHost.deleteAppWidgetId(appWidgetId);
				taskViewWidgetId = 0;
				Toast.makeText(
						this.context,
						R.string.widget_prompt,
						Toast.LENGTH_SHORT).show();
			} else {
				if (taskViewWidgetId != appWidgetId && taskViewWidgetId != 0) {
					appWidgetHost.deleteAppWidgetId(taskViewWidgetId);
				}
				// commit writes synchronously, so the id is stored before the field and the
				// subtitle change.
				prefs.edit()
						.putInt("taskview_widget_id",
								appWidgetId).commit();
				taskViewWidgetId = appWidgetId;
				widgetInfoItem.setSubtitle(providerInfo.label);
			}
		}
	}

	private void attachLauncherHandler() {
		// launcherHandler stays null when the application has no Launcher.
		final LauncherApplication app = (LauncherApplication) getApplication();
		final Launcher launcher = app.getLauncher();
		if (launcher != null) {
			launcherHandler = launcher.getHandler();
		}
	}

	private void buildTaskViewSection() {
		boolean taskViewWidget = prefs
				.getBoolean("taskview_widget_switch", false);

		taskViewWidgetId = prefs.getInt(
				"taskview_widget_id", 0);

		taskViewContainer = new IosLikeListContainer(this);

		widgetSettingItems = new ArrayList();
		widgetSettingItems.add(new SettingInfo(
				"widget_switch_name", 0,
				null, getString(R.string.widget_taskbar),
				new TaskViewWidgetSwitchCb()));
		taskViewItems = new ArrayList();
		widgetInfoItem = new SettingInfo(
				"widget_info_name", 1,
				null, getString(R.string.select_widget), null);
		taskViewItems.add(widgetInfoItem);
		taskViewContainer.setItems(widgetSettingItems);
		// The switch row is always shown; the widget row joins it only when
		// "taskview_widget_switch" is on, and setTaskViewWidgetVisible adds or removes that row
		// later.
		if (taskViewWidget) {
			taskViewContainer.addItems(taskViewItems);
		} else {
			widgetInfoItem.setSubtitle(getString(R.string.widget_settings_effect_none));
		}
		// This block settles the subtitle, whatever was set above: the stored widget's label if
		// its provider still resolves, and the "none" string otherwise.
		if (taskViewWidgetId != 0) {

			final AppWidgetManager widgetManager = AppWidgetManager
					.getInstance(getBaseContext());
			final AppWidgetProviderInfo providerInfo = widgetManager
					.getAppWidgetInfo(taskViewWidgetId);
			if (providerInfo != null) {
				widgetInfoItem.setSubtitle(providerInfo.label);
			} else {
				widgetInfoItem.setSubtitle(getString(R.string.widget_settings_effect_none));
			}
		} else {
			widgetInfoItem.setSubtitle(getString(R.string.widget_settings_effect_none));
		}
		taskViewContainer.setDescription(getString(R.string.widget_desc2));
		addView(taskViewContainer);

		taskViewContainer.getListView().setOnItemClickListener(
				new WidgetSectionItemClickListener(this));
	}

	final void pickTaskViewWidget() {

		// The allocated id goes to the picker and comes back in its result; onActivityResult
		// deletes it if the pick is cancelled.
		final int widgetId = appWidgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		startActivityForResult(pickIntent, 0);

	}

	@Override
	protected void initContent() {
		attachLauncherHandler();

		prefs = SettingsHelper.getInstance(this).getPreferences();
		prefsEditor = prefs.edit();
		context = this;
		setTitle(R.string.menu_preferred);
		SettingInfoLoader.release();
		SettingInfoLoader loader = SettingInfoLoader.getInstance(this,
				R.array.settings_begin, R.array.settings_end);

		// This one host allocates and deletes every task-view widget id in this class.
		appWidgetHost = new AppWidgetHost(getApplicationContext(), 2048);

		addWidgetModeSetting(loader);

		IosLikeListContainer container = new IosLikeListContainer(this);
		List settingItems = loader.getList(R.array.icon_settings);

		// hide the best-fit icon option where it is not supported
		if (LauncherPrefs.bestFitUnsupported) {
			// remove(i--) steps back one place so the item that slides into slot i is still
			// checked. Example: a removal at i = 2 makes i 1, and the loop's i++ tests index 2
			// again.
			for (int i = 0; i < settingItems.size(); i++) {
				SettingItem item = (SettingItem) settingItems.get(i);
				if(item.getTitle().equals(getString(R.string.setting_icon_best_fit_title))){
					settingItems.remove(i--);
				}				
			}
		}
		container.setItems(settingItems);
		addView(container);

		container = new IosLikeListContainer(this);

		settingItems = loader.getList(R.array.shortcut_settings);
		container.setItems(settingItems);

		container.getListView().setOnItemClickListener(this);
		addView(container);

		// The task-view section sits between the shortcut and advanced sections, because the order
		// of addView calls sets the order on the page.
		buildTaskViewSection();

		container = new IosLikeListContainer(this);

		settingItems = loader.getList(R.array.advance_settings);
		container.setItems(settingItems);

		container.getListView().setOnItemClickListener(this);
		addView(container);
	}

	/**
	 * taskViewContainer is created in buildTaskViewSection, so this must not run before initContent.
	 * refresh redraws the list after its items change.
	 */
	public void setTaskViewWidgetVisible(boolean flag) {
		if (true == flag) {
			taskViewContainer.addItems(taskViewItems);
		} else {
			taskViewContainer.removeItems(taskViewItems);
		}
		taskViewContainer.refresh();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The picker returns the id in its result data, and 0 is used when the extra is missing. A
		// cancelled pick deletes the id that pickTaskViewWidget allocated.
		if (requestCode == 0) {
			if (data != null) {
				int appWidgetId = 0;
				if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
					appWidgetId = data.getExtras().getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID);
				}
				if (resultCode == RESULT_OK) {
					bindWidget(appWidgetId);
				} else {
					appWidgetHost.deleteAppWidgetId(appWidgetId);
				}
			}
		} else if (requestCode == 1) {
			if (data != null) {
				// A missing id extra reads as 0 here.
				int appWidgetId = data.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (resultCode == RESULT_OK) {
					saveTaskViewWidget(appWidgetId);
				} else {
					appWidgetHost.deleteAppWidgetId(appWidgetId);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SettingItem item = (SettingItem) parent.getItemAtPosition(position);
		String key = item.getKey();

		// The browser shortcut is added only when the application has a Launcher; otherwise the
		// tap does nothing.
		if ("settings_browser_shortcut".equals(key)) {
			final LauncherApplication app = (LauncherApplication) getApplication();
			final Launcher launcher = app.getLauncher();
			if(null != launcher){
				launcher.addBrowserShortcut(this, null, false);
			}
		} else if ("shortcut_settings".equals(key)) {
			startActivity(new Intent(this, ShortcutSettingsActivity.class));
		} else if ("advance_settings_item".equals(key)) {
			startActivity(new Intent(this, AdvanceSettingsActivity.class));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loader is released on every resume, as initContent also does before it calls
		// getInstance.
		SettingInfoLoader.release();
	}

}
