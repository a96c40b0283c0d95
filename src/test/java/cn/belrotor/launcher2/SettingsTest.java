/*
 * Robolectric tests that drive the launcher's settings screens end to end and check what each
 * choice leaves behind. The screens are reached the way a user reaches them: the launcher's menu
 * opens the preference screen, its rows start the list-based settings activities, and each
 * activity is built from the intent its parent actually started. Tests press rows, switches and
 * dialog buttons, then check three things: the stored preferences, the desktop as
 * LauncherStart.describe lists it, and whether the process was killed for a restart. The @After
 * hook waits for LauncherModel's pending database work so one test's writes cannot reach the next
 * test. Tests that change widget_layer_mode or pad_switch remove those keys in finally blocks.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IdRes;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.ui.ios.AdvanceSettingsActivity;
import cn.belrotor.launcher2.ui.ios.FontAndIconSettings;
import cn.belrotor.launcher2.ui.ios.FontColorSettings;
import cn.belrotor.launcher2.ui.ios.FontSizeSettings;
import cn.belrotor.launcher2.ui.ios.IconColumnSettings;
import cn.belrotor.launcher2.ui.ios.IconRowSettings;
import cn.belrotor.launcher2.ui.ios.IconSizeSettings;
import cn.belrotor.launcher2.ui.ios.IconSortActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mobi.ralvoto.launcher7hdpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The qualifiers fix a 360 by 640 dp screen at hdpi (1.5 pixels per dp), that is 540 by 960
 * pixels, and the layout and best-fit assertions below depend on that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SettingsTest {

	/** The database thread finishes this test's writes before the next test's app starts. */
	@After
	public void finishDatabaseWork() throws InterruptedException {
		// Polls at most 250 times with 20 ms sleeps, so a stuck queue gives up after about five
		// seconds instead of hanging the suite; the main looper is drained afterwards so callbacks
		// posted by that work also run.
		for (int i = 0; i < 250 && LauncherModel.hasPendingWork(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's menu item, then the preference screen as the launcher started it. */
	private static Settings openSettings(Launcher launcher) {
		// Clicking the menu item only records a start request; the shadow hands back that intent,
		// and setup() then takes a real activity built from it through create, start and resume.
		shadowOf(launcher).clickMenuItem(Launcher.MENU_SETTINGS);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(Settings.class, started).setup().get();
	}

	/** Preferences, then its link to the iOS-style preferences. */
	private static IosLikeSettingActivity openIosSettings(Launcher launcher) {
		Settings settings = openSettings(launcher);
		// The ios_settings preference's listener does the starting, so the next intent is read
		// from the Settings activity's shadow, not the launcher's.
		click(settings, "ios_settings");
		Intent started = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(IosLikeSettingActivity.class, started).setup().get();
	}

	/**
	 * Calls the preference's listener directly; a key with no preference, or a preference with no
	 * listener, throws NullPointerException and so fails the test.
	 */
	private static void click(Settings settings, String key) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/**
	 * Presses the positive button of the newest AlertDialog, then drains the main looper so work
	 * the button posts has run before the caller asserts.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMenuOpensTheSettingsAndTheirRowsWork() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		// This screen (540 px across) takes the best-fit row, as a process started on it reads.
		LauncherPrefs.init(launcher);
		IosLikeSettingActivity screen = openIosSettings(launcher);
		ViewGroup sections = (ViewGroup) screen.findViewById(IdRes.listContainer);
		// keys() separates row keys with spaces and ends each section with "| "; the second
		// section's first key equals the best-fit title string, so that row is matched by its
		// localized text.
		assertEquals("hide_app widget_layer_mode | " + screen.getString(R.string.setting_icon_best_fit_title)
				+ " icon_sort | settings_browser_shortcut shortcut_settings | widget_switch_name | advance_settings_item | ",
				keys(sections));

		// A screen row opens its screen.
		ListView iconRows = section(sections, 1).getListView();
		// Position 1 of section 1 is the icon_sort row, the one after the best-fit row, which is
		// why IconSortActivity is expected.
		iconRows.performItemClick(null, 1, 1);
		assertEquals(IconSortActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// A switch row flips its switch, keeps it in the settings and here shows the widget row.
		ListView widgetRows = section(sections, 3).getListView();
		// Section 3 holds only widget_switch_name before this click; turning it on stores
		// taskview_widget_switch and adds a second row, hence the count of 2.
		toggle(widgetRows, 0).performClick();
		assertTrue(SettingsHelper.getInstance(screen).getPreferences().getBoolean("taskview_widget_switch", false));
		assertEquals(2, widgetRows.getCount());

		// Stopped before its entrance ends, a screen shows its back button again when it comes back.
		ActivityController<IosLikeSettingActivity> again = Robolectric.buildActivity(IosLikeSettingActivity.class,
				new Intent(launcher, IosLikeSettingActivity.class)).setup();
		// This screen is built from a plain intent and cycled right after setup; one second of
		// main-looper time then lets its entrance work finish before the back button is checked.
		again.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, again.get().findViewById(IdRes.backButton).getVisibility());
	}

	@Test
	public void theWidgetPageRowKeepsThePickedModeAndTheLauncherStartsAgainWithIt() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		// labels[i] is the subtitle expected before pass i and labels[i + 1] after it: pass 0
		// starts at the no-effect label and picks mode 2, shown as single page; pass 1 picks mode
		// 3, shown as no effect again.
		String[] labels = { launcher.getString(R.string.widget_settings_effect_none),
				launcher.getString(R.string.widget_page_mode_single_page), launcher.getString(R.string.widget_settings_effect_none) };
		int[] modes = { 2, 3 };
		try {
			for (int i = 0; i < modes.length; i++) {
				// Each pass reopens settings through the current launcher, which is replaced at
				// the end of the pass; row 1 of section 0 is widget_layer_mode.
				ListView general = section((ViewGroup) openIosSettings(launcher).findViewById(IdRes.listContainer), 0).getListView();
				SettingItem row = (SettingItem) general.getItemAtPosition(1);
				assertEquals(labels[i], row.getSubtitle());
				// Cancelled, nothing changes.
				general.performItemClick(null, 1, 1);
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				// The cancelled dialog leaves the launcher running, while a picked mode finishes
				// it, as the later isFinishing check shows.
				assertFalse(launcher.isFinishing());
				general.performItemClick(null, 1, 1);
				// clickOnItem takes a list index, and here the index equals the stored value: item
				// 2 stores 2 and item 3 stores 3.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(modes[i]);
				assertEquals(modes[i], SettingsHelper.getInstance(launcher).getPreferences().getInt("widget_layer_mode", 3));
				assertEquals(labels[i + 1], row.getSubtitle());
				assertTrue(launcher.isFinishing());

				// Started again: page -1, left of page 0, is the widget page, or there is none.
				launcher = LauncherStart.startLauncher().get();
				launcher.getWorkspace().snapToScreen(-1);
				// After mode 2 the snap to -1 lands on screen -1 (i - 1 = -1); after mode 3 the
				// current screen stays 0 (i - 1 = 0) because no page lies left of page 0.
				assertEquals(i - 1, launcher.getWorkspace().getCurrentScreen());
			}
		} finally {
			// The key is removed so later tests start from the default mode, which reads as 3
			// here.
			SettingsHelper.getInstance(launcher).getPreferences().edit().remove("widget_layer_mode").commit();
		}
	}

	/**
	 * Section index i is the container's i-th child, so the order of the children decides every
	 * index used in these tests.
	 */
	private static IosLikeListContainer section(ViewGroup sections, int index) {
		return (IosLikeListContainer) sections.getChildAt(index);
	}

	/** The rows' keys, section by section. */
	private static String keys(ViewGroup sections) {
		// For example, sections holding rows a, b and then c give "a b | c | "; an empty section
		// adds only "| ".
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < sections.getChildCount(); i++) {
			ListView rows = section(sections, i).getListView();
			for (int j = 0; j < rows.getCount(); j++) {
				keys.append(((SettingItem) rows.getItemAtPosition(j)).getKey()).append(' ');
			}
			keys.append("| ");
		}
		return keys.toString();
	}

	@Test
	public void backupThenRestoreBringsTheDesktopBack() throws Exception {
		LauncherStart.installApps();
		ActivityController<Launcher> controller = LauncherStart.startLauncher();
		Launcher launcher = controller.get();
		// Atlas is installed after the launcher has started, and the PACKAGE_ADDED broadcast is
		// what gets it placed; idle() gives the background work about a second.
		LauncherStart.installApp("com.example.atlas", "Atlas");
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.atlas")));
		idle();
		String home = LauncherStart.describe(launcher);
		// The new app takes the first free cell after the sample apps, cell 6 of page 0.
		assertTrue(home, home.endsWith("page 0, cell 6: Atlas\n"));
		// Widget mode 1 is written straight into home_settings so the backup can be checked to
		// carry it.
		launcher.getSharedPreferences("home_settings", 0).edit().putInt("widget_layer_mode", 1).commit();

		Settings settings = openSettings(launcher);
		click(settings, "settings_backup");
		assertTrue(settings.isFinishing());
		// The launcher is paused and resumed, as when the user returns to it from settings, before
		// the backup file is read.
		controller.pause().resume();
		// The directory from getPath(1) and this file name must match where the backup writes, or
		// readAllBytes throws and the test fails.
		File backup = new File(LauncherApplication.getUtilHelper().getPath(1), "ralvoto_launcher_backup");
		String saved = new String(Files.readAllBytes(backup.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("Title=\"Atlas\"") && saved.contains("WidgetModeValue=\"1\""));

		// The desktop changes: sorted by name, Atlas comes first.
		IconSortActivity sortScreen = Robolectric.buildActivity(IconSortActivity.class).setup().get();
		ListView sortRows = section((ViewGroup) sortScreen.findViewById(IdRes.listContainer), 0).getListView();
		// Row 0 of the sort screen reorders the desktop by name, which moves Atlas to cell 0.
		sortRows.performItemClick(null, 0, 0);
		idle();
		assertTrue(LauncherStart.describe(launcher), LauncherStart.describe(launcher).contains("page 0, cell 0: Atlas\n"));
		// The mode is changed to 3 so the restore has to bring back the 1 held in the backup.
		launcher.getSharedPreferences("home_settings", 0).edit().putInt("widget_layer_mode", 3).commit();

		settings = openSettings(launcher);
		click(settings, "settings_restore");
		// The confirmation text is compared literally, so the test expects the default English
		// strings.
		assertEquals("Restore the home screen from the backup?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		controller.pause().resume();
		idle();
		// A restore ends by killing the process; the stored mode is then back to 1, and a fresh
		// launcher lists exactly the desktop saved before the backup.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(1, launcher.getSharedPreferences("home_settings", 0).getInt("widget_layer_mode", -1));
		assertEquals(home, LauncherStart.describe(LauncherStart.startLauncher().get()));
	}

	@Test
	public void restoreWithNoBackupSaysSoAndResetGivesTheDefaultDesktop() throws Exception {
		LauncherStart.installApps();
		ActivityController<Launcher> controller = LauncherStart.startLauncher();
		Launcher launcher = controller.get();
		// Deleting the backup makes restore take its no-backup branch; delete() simply returns
		// false when the file is already gone.
		new File(LauncherApplication.getUtilHelper().getPath(1), "ralvoto_launcher_backup").delete();
		LauncherStart.installApp("com.example.atlas", "Atlas");
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.atlas")));
		idle();
		// Sorted by name, Atlas comes first; the default desktop has it last.
		launcher.getHandler().obtainMessage(LauncherHandler.MSG_SORT_MODE, 0, 0).sendToTarget();
		idle();
		assertTrue(LauncherStart.describe(launcher).contains("page 0, cell 0: Atlas\n"));

		Settings settings = openSettings(launcher);
		click(settings, "settings_restore");
		// With no backup, the dialog shows the tip string followed by "!", and confirming only
		// closes it.
		assertEquals(settings.getString(R.string.settings_restore_nobackup_tip) + "!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();

		// Reset asks first; once confirmed, settings finishes, the process is killed, and a fresh
		// launcher puts Atlas back at cell 6, the default order.
		click(settings, "settings_reset");
		confirm();
		assertTrue(settings.isFinishing());
		controller.pause().resume();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(LauncherStart.describe(LauncherStart.startLauncher().get()).endsWith("page 0, cell 6: Atlas\n"));
	}

	@Test
	public void fontAndIconChoicesLayTheDesktopOutAgainAfterDone() throws Exception {
		LauncherStart.installApps();
		for (String name : new String[] { "Atlas", "Books", "Clock", "Drive" }) {
			LauncherStart.installApp("com.example." + name.toLowerCase(), name);
		}
		Launcher launcher = LauncherStart.startLauncher().get();
		// With four more apps the default grid ends at cell 9, with Weather as the tenth icon.
		assertTrue(LauncherStart.describe(launcher).endsWith("page 0, cell 9: Weather\n"));
		FontAndIconSettings screen = Robolectric.buildActivity(FontAndIconSettings.class).setup().get();
		ListView rows = section((ViewGroup) screen.findViewById(IdRes.listContainer), 0).getListView();
		// Rows, columns, label size, label colour: the current choice is checked; the first
		// (3 rows, 3 columns, large labels) and black are picked.
		Class<? extends Activity>[] pickers = new Class[] { IconRowSettings.class, IconColumnSettings.class, FontSizeSettings.class, FontColorSettings.class };
		String[] current = { "4", "4", screen.getString(R.string.font_size_middle), screen.getString(R.string.settings_auto) };
		for (int i = 0; i < 4; i++) {
			// Rows 1 to 4 of the font-and-icon screen open the four pickers in the order of the
			// pickers array; row 0 is not used.
			rows.performItemClick(null, i + 1, i + 1);
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(pickers[i].getName(), started.getComponent().getClassName());
			Activity picker = (Activity) Robolectric.buildActivity(pickers[i], started).setup().get();
			ListView choices = section((ViewGroup) picker.findViewById(IdRes.listContainer), 0).getListView();
			String checked = null;
			// Keeps the summary of the last choice whose value is the string "true"; if no choice
			// is marked, checked stays null and the assertion fails.
			for (int j = 0; j < choices.getCount(); j++) {
				SettingInfo item = (SettingInfo) choices.getItemAtPosition(j);
				checked = "true".equals(item.getValue()) ? item.getSummary() : checked;
			}
			assertEquals(current[i], checked);
			// Index 0 is taken in the rows, columns and size pickers, and index 2 in the colour
			// picker.
			int pick = i == 3 ? 2 : 0;
			choices.performItemClick(null, pick, pick);
			// Robolectric does not hand a finished activity's result to its parent on its own;
			// receiveResult passes the picker's result code and intent as onActivityResult would.
			shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		}
		screen.getMainButton().performClick();
		// The grid changes, so Done asks first.
		ShadowDialog.getLatestDialog().findViewById(4097).performClick();
		SharedPreferences prefs = SettingsHelper.getInstance(screen).getPreferences();
		// Expected: 3 rows, 3 columns, label rate 1.2 and black; Integer.toHexString prints
		// 0xff000000 as "ff000000".
		assertEquals("3 3 1.2 ff000000", prefs.getInt("icon_row", 0) + " " + prefs.getInt("icon_column", 0) + " "
				+ prefs.getFloat("font_size_rate", 0) + " " + Integer.toHexString(prefs.getInt("font_color", 0)));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// Started again: nine icons a page, the new label size and colour.
		Launcher again = LauncherStart.startLauncher().get();
		// A 3 by 3 grid holds nine icons, cells 0 to 8, so Weather, the tenth, moves from page 0
		// cell 9 to page 1 cell 0.
		assertTrue(LauncherStart.describe(again).endsWith("page 0, cell 8: Notes\npage 1, cell 0: Weather\n"));
		// These are static fields on Launcher, so they are read after the new launcher has
		// started.
		assertEquals(1.2f, Launcher.fontScale, 0f);
		assertEquals(0xff000000, Launcher.defaultTextColor);
	}

	@Test
	public void theOldSettingsSortKeepsEveryIconAndThePadSwitchAsksThenRestarts() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		String home = LauncherStart.describe(launcher);
		Settings settings = openSettings(launcher);
		click(settings, "app_sort");
		assertTrue(settings.isFinishing());
		// The old sort finishes settings and leaves the description unchanged, so no icon is lost
		// or moved.
		assertEquals(home, LauncherStart.describe(launcher));

		try {
			settings = openSettings(launcher);
			click(settings, "pad_switch");
			confirm();
			// The default argument is LauncherPrefs.isPad, so the check passes only if the stored
			// switch is the opposite of the current mode.
			assertEquals(!LauncherPrefs.isPad, launcher.getSharedPreferences("home_settings", 0).getBoolean("pad_switch", LauncherPrefs.isPad));
			// The favourites table is empty after the switch.
			assertEquals(0, launcher.getContentResolver().query(FavoritesContract.CONTENT_URI, null, null, null, null).getCount());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			launcher.getSharedPreferences("home_settings", 0).edit().remove("pad_switch").commit();
		}
	}

	/** The switch at the end of a row. */
	private static IosLikeToggleButton toggle(ListView rows, int position) {
		// The row is built fresh from the adapter with no view to reuse, and its last child is
		// taken to be the switch; clicking it still updates the stored setting, as the tests show.
		ViewGroup row = (ViewGroup) rows.getAdapter().getView(position, null, rows);
		return (IosLikeToggleButton) row.getChildAt(row.getChildCount() - 1);
	}

	@Test
	public void advancedSwitchesKeepTheirValuesAndTheDeviceModeAsksThenRestarts() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		// pad_switch is stored as true and LauncherPrefs is reinitialized so the screen opens in
		// pad mode.
		launcher.getSharedPreferences("home_settings", 0).edit().putBoolean("pad_switch", true).commit();
		LauncherPrefs.init(launcher);
		try {
			AdvanceSettingsActivity screen = Robolectric.buildActivity(AdvanceSettingsActivity.class).setup().get();
			ViewGroup sections = (ViewGroup) screen.findViewById(IdRes.listContainer);
			// Device mode, app hub, vibration, effects, screen level.
			assertEquals("1 2 3 | app_hub_switch_name | vib_switch_name | settings_toolbar_animation_name settings_blur_animation_name "
					+ "| screen_level_0 screen_level_1 screen_level_2 | ", keys(sections));
			// Clicks the second effect switch, the vibration switch, and the third screen-level
			// row.
			toggle(section(sections, 3).getListView(), 1).performClick();
			toggle(section(sections, 2).getListView(), 0).performClick();
			section(sections, 4).getListView().performItemClick(null, 2, 2);

			// A fresh screen reads every value back from storage, not from the views just clicked.
			screen = Robolectric.buildActivity(AdvanceSettingsActivity.class).setup().get();
			sections = (ViewGroup) screen.findViewById(IdRes.listContainer);
			assertTrue(toggle(section(sections, 3).getListView(), 1).isChecked());
			// One click left vibration off, so it started on.
			assertFalse(toggle(section(sections, 2).getListView(), 0).isChecked());
			assertEquals("true", ((SettingInfo) section(sections, 4).getListView().getItemAtPosition(2)).getValue());
			// In pad mode, row 0 of the device-mode section is the checked one.
			assertEquals("true", ((SettingInfo) section(sections, 0).getListView().getItemAtPosition(0)).getValue());

			// Mode 2 on a pad: asked first, then the phone mode, an empty desktop and a restart.
			section(sections, 0).getListView().performItemClick(null, 1, 1);
			// The first click only opens a dialog; nothing is killed until it is accepted.
			assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
			ShadowDialog.getLatestDialog().findViewById(4097).performClick();
			assertFalse(launcher.getSharedPreferences("home_settings", 0).getBoolean("pad_switch", true));
			assertEquals(0, launcher.getContentResolver().query(FavoritesContract.CONTENT_URI, null, null, null, null).getCount());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			launcher.getSharedPreferences("home_settings", 0).edit().remove("pad_switch").commit();
			// Reinitializing after the key is removed takes LauncherPrefs out of pad mode for
			// later tests.
			LauncherPrefs.init(launcher);
		}
	}

	/**
	 * Fifty rounds of a 20 ms sleep and a looper drain, about one second, let background threads
	 * post their results to the main thread and have them run.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
