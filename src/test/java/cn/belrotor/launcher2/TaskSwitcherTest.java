/*
 * Robolectric tests of the task strip that slides in under the desktop. They run in native
 * graphics mode and use synthetic touch events and frames drawn by hand. start() installs the
 * apps, starts the launcher into the controller field and fakes the recent-task list. swipeUp and
 * hide open and close the strip and check Launcher.isTaskLayout. frames() draws the window and
 * advances the main looper in 100 ms steps, which is how scrolls and animations make progress. The
 * tests check the strip's titles, pages and close badges, the page -1 widget bar, and the switch
 * bar's icon resources and drawn colours. The @After hook destroys the launcher and waits for its
 * pending writes.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher7hdpro.R;

/** The task switcher: swiping up on the desktop shows the host's recent tasks in a strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class TaskSwitcherTest {
	/**
	 * Set only by start(); closeTheLauncher uses it unconditionally, so every test must call
	 * start() first or the hook throws NullPointerException.
	 */
	private ActivityController<Launcher> controller;

	@After
	public void closeTheLauncher() throws InterruptedException {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The launcher's writes end before the next test's host comes up.
		for (int i = 0; i < 100 && LauncherModel.hasPendingWork(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void swipeUpShowsTheTasksPageByPageATapStartsOneAndATapAboveHidesTheStrip() throws Exception {
		// Six recent tasks fill the strip's two pages.
		Launcher launcher = start("maps", "mail", "camera", "notes", "music", "weather");
		TaskView taskView = swipeUp(launcher);
		// The desktop has slid up by the strip's height, uncovering the strip.
		assertEquals(View.VISIBLE, taskView.getVisibility());
		assertTrue(taskView.verticalOffset > 0);
		// The desktop's upward offset equals the scroller's height, so the strip is uncovered
		// exactly.
		assertEquals(scroller(taskView).getHeight(), taskView.verticalOffset);
		assertEquals("Maps Mail Camera Notes Music Weather", titles(taskView.getTaskbar()));
		assertEquals(2, taskView.getTaskbar().getPageCount());

		TaskScroller scroller = scroller(taskView);
		// The drag runs through the vertical middle of the scroller.
		int y = scroller.getTop() + scroller.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A 300 px drag to the left in 40 ms, ending at x 100, flings the strip to page 1.
		taskView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		taskView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, y, 0));
		taskView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y, 0));
		frames(launcher, 1200);
		assertEquals(1, scroller.currentPage);

		// Child 5 is the sixth task, Weather, which lies on the second page.
		View weather = taskView.getTaskbar().getChildAt(5);
		int[] xy = at(taskView, weather, weather.getWidth() / 2, weather.getHeight() / 2);
		touch(taskView, xy[0], xy[1]);
		frames(launcher, 600);
		// Taking the start request here consumes it, so the null check at the end shows that
		// hide() started nothing more.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.weather", "com.example.weather.Main"), started.getComponent());
		assertFalse(Launcher.isTaskLayout());
		assertEquals(View.GONE, taskView.getVisibility());

		// Left on its second page, the strip reopens on its first when only three tasks remain.
		recentTasks(launcher, "maps", "mail", "camera");
		swipeUp(launcher);
		assertEquals(0, scroller.currentPage);
		assertEquals(0, scroller.getScrollX());
		hide(launcher, taskView);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void longPressShowsCloseBadgesAndABadgeTapEndsThatTask() throws Exception {
		Launcher launcher = start("maps", "mail", "camera");
		TaskView taskView = swipeUp(launcher);
		TaskbarLayout taskbar = taskView.getTaskbar();
		View mail = taskbar.getChildAt(1);
		int[] xy = at(taskView, mail, mail.getWidth() / 2, mail.getHeight() / 2);
		long t = SystemClock.uptimeMillis();
		// Frames run for 800 ms between the press and the release, so the hold counts as a long
		// press.
		taskView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		frames(launcher, 800);
		taskView.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
		assertTrue(Launcher.isTaskMode());
		assertEquals(1, taskbar.getCellState());
		// Entering close mode keeps all three task icons.
		assertEquals(3, taskbar.getChildCount());

		// The badge is hit 3 px in from the icon's top-left corner.
		int[] badge = at(taskView, mail, 3, 3);
		touch(taskView, badge[0], badge[1]);
		frames(launcher, 600);
		assertEquals("Maps Camera", titles(taskbar));
		ActivityManager am = (ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow records the package passed to killBackgroundProcesses, so this shows that
		// mail's task was ended.
		assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());

		// Tapping above the strip leaves task mode with the strip.
		touch(taskView, 200, 100);
		frames(launcher, 600);
		assertFalse(Launcher.isTaskMode());

		// The closed app stays out of the strip until it is started again (here from the desktop).
		hide(launcher, taskView);
		swipeUp(launcher);
		assertEquals("Maps Camera", titles(taskbar));
		hide(launcher, taskView);
		// Child 1 of desktop screen 0 is taken to be Mail, since the strip lists Mail again after
		// the click.
		launcher.getWorkspace().getScreen(0).getChildAt(1).performClick();
		swipeUp(launcher);
		assertEquals("Maps Mail Camera", titles(taskbar));
	}

	@Test
	public void pageMinusOneIsTheSwitchBarOrTheWidgetChosenInSettings() throws Exception {
		Launcher launcher = start("maps");
		TaskView taskView = swipeUp(launcher);
		ViewGroup widgetBar = scroller(taskView).getWidgetBar();
		assertTrue(widgetBar.getChildAt(0) instanceof SwitchbarLayout);
		hide(launcher, taskView);

		// A provider is bound to widget id 7 in the shadow, and the settings switch plus that id
		// select it for page -1.
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		clock.minHeight = 60;
		shadowOf(AppWidgetManager.getInstance(launcher)).addBoundWidget(7, clock);
		SettingsHelper.getInstance(launcher).getPreferences().edit().putBoolean("taskview_widget_switch", true)
				.putInt("taskview_widget_id", 7).commit();
		swipeUp(launcher);
		View widget = widgetBar.getChildAt(0);
		assertEquals(7, ((AppWidgetHostView) widget).getAppWidgetId());
		// While the widget occupies page -1, the task view has no switch bar.
		assertNull(taskView.getSwitchbar());
		hide(launcher, taskView);

		// Shown again, the same widget keeps its view.
		swipeUp(launcher);
		// The same view instance comes back, so the host view is kept, not rebuilt.
		assertSame(widget, widgetBar.getChildAt(0));
		hide(launcher, taskView);

		SettingsHelper.getInstance(launcher).getPreferences().edit().putBoolean("taskview_widget_switch", false).commit();
		swipeUp(launcher);
		assertTrue(widgetBar.getChildAt(0) instanceof SwitchbarLayout);
	}

	@Test
	public void switchBarTapsChangeTheSettingTheyNameAndTheIconsShowTheNewState() throws Exception {
		Launcher launcher = start("maps");
		ContentResolver resolver = launcher.getContentResolver();
		WifiManager wifi = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The five toggles start as rotation locked, Wi-Fi off, Bluetooth off, mobile data on and
		// brightness automatic.
		wifi.setWifiEnabled(false);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(false);
		mobileDataOn(launcher);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		SwitchbarLayout bar = swipeUp(launcher).getSwitchbar();
		// Collects eleven colours: five at the start, then rotation, Wi-Fi, Bluetooth and the
		// three manual brightness steps; the later check requires all of them to differ.
		List<Integer> colours = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			colours.add(colour(bar, i));
		}
		assertEquals(R.drawable.auto_rotate_locked, icon(bar, 0));
		assertEquals(R.drawable.wifi_disabled, icon(bar, 1));
		assertEquals(R.drawable.bluetooth_off, icon(bar, 2));
		assertEquals(R.drawable.gprs_on, icon(bar, 3));
		assertEquals(R.drawable.brightness_auto, icon(bar, 4));

		bar.iconViews[0].performClick();
		// Turning rotation on writes 1 to ACCELEROMETER_ROTATION.
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(R.drawable.auto_rotate_enabled, icon(bar, 0));
		colours.add(colour(bar, 0));

		bar.iconViews[1].performClick();
		assertTrue(wifi.isWifiEnabled());
		// The host tells of the new state.
		launcher.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// frames with 0 ms still draws one frame and idles 100 ms, enough for the broadcast to
		// reach the icon.
		frames(launcher, 0);
		assertEquals(R.drawable.wifi_enabled, icon(bar, 1));
		colours.add(colour(bar, 1));

		bar.iconViews[2].performClick();
		assertTrue(bluetooth.isEnabled());
		assertEquals(R.drawable.bluetooth_on, icon(bar, 2));
		colours.add(colour(bar, 2));

		// The host keeps mobile data as it is: the icon too.
		bar.iconViews[3].performClick();
		assertEquals(R.drawable.gprs_on, icon(bar, 3));

		// From automatic, each press moves to manual at the next level: 55, then 128, then 200;
		// the fourth press goes back to automatic.
		int[][] cycle = { { 55, R.drawable.brightness_low }, { 128, R.drawable.brightness_high },
				{ 200, R.drawable.brightness_highest } };
		for (int[] step : cycle) {
			bar.iconViews[4].performClick();
			assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
					Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
			assertEquals(step[0], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(step[1], icon(bar, 4));
			colours.add(colour(bar, 4));
		}
		// Each toggle, and each state of it, shows in a colour of its own.
		assertEquals(colours.size(), new HashSet<Integer>(colours).size());
		bar.iconViews[4].performClick();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(R.drawable.brightness_auto, icon(bar, 4));
	}

	@Test
	public void changesMadeElsewhereReachTheIconsEachTimeTheStripShowsAndNotOnceItIsClosed() throws Exception {
		Launcher launcher = start("maps");
		TaskView taskView = swipeUp(launcher);
		hide(launcher, taskView);
		SwitchbarLayout bar = swipeUp(launcher).getSwitchbar();

		// These changes happen outside the strip while it is showing: Wi-Fi turning on, Bluetooth
		// turning on, data on, and manual brightness 230.
		launcher.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
		launcher.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
		mobileDataOn(launcher);
		launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ContentResolver resolver = launcher.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 230);
		frames(launcher, 0);
		assertEquals(R.drawable.wifi_enabling, icon(bar, 1));
		assertEquals(R.drawable.bluetooth_ing, icon(bar, 2));
		assertEquals(R.drawable.gprs_on, icon(bar, 3));
		// In manual mode, level 230 shows the highest icon.
		assertEquals(R.drawable.brightness_highest, icon(bar, 4));
		// In automatic mode a new level keeps the auto icon.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		frames(launcher, 0);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
		frames(launcher, 0);
		assertEquals(R.drawable.brightness_auto, icon(bar, 4));

		hide(launcher, taskView);
		// Once the strip is hidden, the app has no receiver left for the Wi-Fi or Bluetooth state
		// broadcasts.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
	}

	/** The host's mobile data is on. */
	static void mobileDataOn(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Data is turned on, and the same manager is registered for the default data subscription,
		// so a lookup by that subscription sees the same state.
		shadowOf(telephony).setDataEnabled(true);
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
	}

	static int icon(SwitchbarLayout bar, int index) {
		// Compares drawables by the resource id they were created from, not by pixels.
		return shadowOf(bar.iconViews[index].getDrawable()).getCreatedFromResId();
	}

	/** The colour in the middle of a toggle as the switch bar draws it. */
	static int colour(SwitchbarLayout bar, int index) {
		View icon = bar.iconViews[index];
		// The bitmap takes the icon's laid-out size; an icon with zero width or height would make
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		icon.draw(new Canvas(bitmap));
		return bitmap.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	/** Starts the launcher with LauncherStart's apps, the named ones (newest first) as the host's recent tasks. */
	private Launcher start(String... recent) throws Exception {
		LauncherStart.installApps();
		controller = LauncherStart.startLauncher();
		Launcher launcher = controller.get();
		recentTasks(launcher, recent);
		// One second of frames lets the launcher finish starting before the test touches it.
		frames(launcher, 1000);
		return launcher;
	}

	/** The host's recent tasks are now those of the named apps, newest first. */
	static void recentTasks(Launcher launcher, String... recent) {
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		for (String app : recent) {
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			// Each task's base intent names com.example.<name> and its .Main activity; the list
			// order is the newest-first order the strip shows.
			task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(
					new ComponentName("com.example." + app, "com.example." + app + ".Main"));
			tasks.add(task);
		}
		shadowOf((ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
	}

	/** The user's swipe up on the desktop; the strip has slid in when it returns. */
	static TaskView swipeUp(Launcher launcher) throws Exception {
		Workspace workspace = launcher.getWorkspace();
		long t = SystemClock.uptimeMillis();
		// The swipe starts at y 500 and rises 30 px every 10 ms over five moves, then ends at y
		// 350: 150 px up in 60 ms.
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 500, 0));
		for (int i = 1; i <= 5; i++) {
			workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 180, 500 - i * 30, 0));
		}
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 180, 350, 0));
		frames(launcher, 600);
		// The swipe must leave the launcher in task layout, or the caller fails here.
		assertTrue(Launcher.isTaskLayout());
		return (TaskView) launcher.findViewById(R.id.task_view);
	}

	/** The user's tap above the strip; the strip has gone when it returns. */
	static void hide(Launcher launcher, TaskView taskView) throws Exception {
		// y 100 lies above the strip, and a tap there closes it.
		touch(taskView, 200, 100);
		frames(launcher, 600);
		assertFalse(Launcher.isTaskLayout());
	}

	static TaskScroller scroller(TaskView taskView) {
		return (TaskScroller) taskView.findViewById(R.id.taskScroller);
	}

	static String titles(TaskbarLayout taskbar) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < taskbar.getChildCount(); i++) {
			out.append(i > 0 ? " " : "").append(((ItemInfo) taskbar.getChildAt(i).getTag()).getTitle());
		}
		return out.toString();
	}

	/** Task view coordinates of (x, y) inside a task icon. */
	static int[] at(TaskView taskView, View icon, int x, int y) {
		TaskScroller scroller = scroller(taskView);
		// x is the icon's left edge minus the scroller's scroll plus x, and y is the scroller's
		// top plus the icon's top plus y; for example, an icon at left 500 with a scroll of 360
		// and x 20 gives 160. The scroller's own left edge is not added.
		return new int[] { icon.getLeft() - scroller.getScrollX() + x, scroller.getTop() + icon.getTop() + y };
	}

	static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The press and the release come 50 ms apart at the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Lets ms pass on the main looper, drawing a frame every 100 ms as the device does (that runs the
	 * views' scrolls and animations); the frame time is the host's part.
	 */
	static void frames(Launcher launcher, int ms) {
		View root = launcher.getWindow().getDecorView();
		// The canvas matches the decor view's current size, so the window must already be laid
		// out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Runs ms / 100 + 1 times: 600 gives seven frames and 700 ms of looper time, and 0 gives
		// one frame and 100 ms.
		for (int i = 0; i <= ms; i += 100) {
			// Before each draw, the private attach-info drawing time is set to the current uptime,
			// so it depends on those framework field names.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
					SystemClock.uptimeMillis());
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
