package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The widget page (page -1): adding, moving, resizing and deleting widgets, and its web search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class WidgetPageTest {
	private AppWidgetProviderInfo provider;
	private int lastAppWidgetId = 40;

	/** Starts the launcher with the sample apps, a widget provider and the given widget page mode. */
	private ActivityController<Launcher> start(int widgetLayerMode) throws Exception {
		// As the settings screen stores it.
		SettingsHelper.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
				.putInt("widget_layer_mode", widgetLayerMode).commit();
		LauncherStart.installApps();
		provider = LauncherStart.installWidgetProvider();
		ActivityController<Launcher> controller = LauncherStart.startLauncher();
		controller.windowFocusChanged(true);
		return controller;
	}

	@After
	public void hideTheWidgetPage() {
		SettingsHelper.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
				.remove("widget_layer_mode").commit();
	}

	/** A long press on the empty widget page, and the widget picked in the host's picker. */
	private View addWidget(Launcher launcher) {
		// The host's widget service hands out a fresh id each time.
		AppWidgetHost host = ReflectionHelpers.getField(launcher, "appWidgetHost");
		shadowOf(host).setAppWidgetIdToAllocate(++lastAppWidgetId);
		launcher.getWorkspace().getWidgetContainer().getContentView().performLongClick();
		return widget(LauncherStart.pickWidget(launcher, provider));
	}

	/** The widget page's view of the widget with this id. */
	private static View widget(int appWidgetId) {
		return cache().findWidgetById(appWidgetId).hostView;
	}

	private static ItemCache cache() {
		return ItemCache.getInstance(null);
	}

	/** A touch on the widget page, at a point of the given view (in its pixels). */
	private static void touch(View page, int action, View at, float x, float y) {
		int[] origin = new int[2];
		int[] target = new int[2];
		page.getLocationInWindow(origin);
		at.getLocationInWindow(target);
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, target[0] - origin[0] + x, target[1] - origin[1] + y, 0);
		page.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The display draws the widget page (the frame and its delete badge). */
	private static void draw(View page) {
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Long-presses the widget and moves it by dx, dy with the finger down, then lifts it. */
	private static void longPressAndMove(View page, View widget, float dx, float dy) {
		float x = widget.getWidth() / 2f;
		float y = widget.getHeight() / 2f;
		touch(page, MotionEvent.ACTION_DOWN, widget, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		View parent = (View) widget.getParent();
		touch(page, MotionEvent.ACTION_MOVE, parent, widget.getLeft() + x + dx / 2, widget.getTop() + y + dy / 2);
		touch(page, MotionEvent.ACTION_MOVE, parent, widget.getLeft() + x + dx, widget.getTop() + y + dy);
		touch(page, MotionEvent.ACTION_UP, parent, widget.getLeft() + x + dx, widget.getTop() + y + dy);
	}

	/** Where the ✕ of a selected widget's frame is, from the frame's top left corner. */
	private static float badge() {
		return 4 + GridConfig.deleteBadgeRadius * 0.95f;
	}

	/** Taps the badge at the selected widget frame's top-left corner (its ✕). */
	private static void tapDeleteBadge(View page, View widget) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw(page);
		View parent = (View) widget.getParent();
		touch(page, MotionEvent.ACTION_DOWN, parent, widget.getLeft() + badge(), widget.getTop() + badge());
		touch(page, MotionEvent.ACTION_UP, parent, widget.getLeft() + badge(), widget.getTop() + badge());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WidgetLayoutParams place(View widget) {
		return (WidgetLayoutParams) widget.getLayoutParams();
	}

	@Test
	public void aPickedWidgetGoesToAFreePlaceAndItsEditsLeftWithoutATapAreKeptAfterARestart() throws Exception {
		ActivityController<Launcher> controller = start(1);
		Launcher launcher = controller.get();
		View widget = addWidget(launcher);
		assertEquals(-100, place(widget).screen);
		assertEquals(0, place(widget).cellX);
		assertEquals(0, place(widget).cellY);
		View second = addWidget(launcher);
		assertEquals(1, place(second).cellX);
		int id = ((LauncherAppWidgetInfo) widget.getTag()).getAppWidgetId();
		// Moved one row down and left by the Home key, without a tap on the page; then the process
		// ends and the launcher starts again.
		longPressAndMove((View) launcher.getWorkspace().getWidgetContainer(), widget, 0,
				launcher.getWorkspace().getWidgetContainer().getCellHeight() + 10);
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));

		controller = LauncherStart.startLauncher();
		launcher = controller.get();
		ViewGroup page = launcher.getWorkspace().getWidgetContainer().getContentView();
		assertEquals(2, page.getChildCount());
		View again = widget(id);
		assertEquals(0, place(again).cellX);
		assertEquals(1, place(again).cellY);
		assertEquals(provider.provider, ((LauncherAppWidgetHostView) again).getAppWidgetInfo().provider);

		// Moved one cell right and left for an app (opened from the dock) that takes the screen.
		longPressAndMove((View) launcher.getWorkspace().getWidgetContainer(), again,
				launcher.getWorkspace().getWidgetContainer().getCellWidth() + 10, 0);
		controller.pause();
		assertEquals(1, place(again).cellX);
		launcher = LauncherStart.startLauncher().get();
		assertEquals(1, place(widget(id)).cellX);
	}

	@Test
	public void aProviderWithAConfigureActivityIsAddedOnlyWhenItAnswersOk() throws Exception {
		ActivityController<Launcher> controller = start(1);
		Launcher launcher = controller.get();
		provider.configure = new ComponentName("com.example.clock", "com.example.clock.Setup");
		ViewGroup page = launcher.getWorkspace().getWidgetContainer().getContentView();
		page.performLongClick();
		int id = LauncherStart.pickWidget(launcher, provider);
		ShadowActivity.IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
		assertEquals(provider.configure, configure.intent.getComponent());
		assertEquals(0, page.getChildCount());

		shadowOf(launcher).receiveResult(configure.intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(0, page.getChildCount());
		page.performLongClick();
		id = LauncherStart.pickWidget(launcher, provider);
		configure = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).receiveResult(configure.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(1, page.getChildCount());
	}

	/** Long press, move, resize by the right edge, delete with the ✕: on the layered and the scrolling page. */
	private void moveResizeAndDelete(int widgetLayerMode) throws Exception {
		ActivityController<Launcher> controller = start(widgetLayerMode);
		Launcher launcher = controller.get();
		View container = (View) launcher.getWorkspace().getWidgetContainer();
		View widget = addWidget(launcher);
		int cellWidth = launcher.getWorkspace().getWidgetContainer().getCellWidth();
		longPressAndMove(container, widget, cellWidth + 10, 0);
		assertEquals(1, place(widget).cellX);

		// The selected widget's right handle, pulled one cell further.
		View parent = (View) widget.getParent();
		float midY = widget.getTop() + widget.getHeight() / 2f;
		touch(container, MotionEvent.ACTION_DOWN, parent, widget.getRight(), midY);
		touch(container, MotionEvent.ACTION_MOVE, parent, widget.getRight() + cellWidth / 2f, midY);
		touch(container, MotionEvent.ACTION_MOVE, parent, widget.getRight() + cellWidth, midY);
		touch(container, MotionEvent.ACTION_UP, parent, widget.getRight() + cellWidth, midY);
		assertEquals(2, place(widget).spanX);

		// A tap beside the widget ends the editing and saves its place.
		touch(container, MotionEvent.ACTION_DOWN, parent, 5, parent.getHeight() - 5);
		touch(container, MotionEvent.ACTION_UP, parent, 5, parent.getHeight() - 5);
		// A second edit in the same launcher, after the frames that settle the page (Robolectric
		// draws none): moved back one cell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		container.computeScroll();
		longPressAndMove(container, widget, -cellWidth - 10, 0);
		touch(container, MotionEvent.ACTION_DOWN, parent, 5, parent.getHeight() - 5);
		touch(container, MotionEvent.ACTION_UP, parent, 5, parent.getHeight() - 5);
		int id = ((LauncherAppWidgetInfo) widget.getTag()).getAppWidgetId();
		controller.pause().stop().destroy();
		controller = LauncherStart.startLauncher();
		controller.windowFocusChanged(true);
		launcher = controller.get();
		container = (View) launcher.getWorkspace().getWidgetContainer();
		widget = widget(id);
		assertEquals(0, place(widget).cellX);
		assertEquals(2, place(widget).spanX);

		longPressAndMove(container, widget, 0, 0);
		tapDeleteBadge(container, widget);
		assertNull(widget.getParent());
		assertNull(cache().findWidgetById(id));
		controller.pause().stop().destroy();
		launcher = LauncherStart.startLauncher().get();
		assertEquals(0, launcher.getWorkspace().getWidgetContainer().getContentView().getChildCount());
	}

	@Test
	public void editingKeepsWidgetsApartDeletesOnlyOnTheBadgeAndResizesOnlyWhereTheProviderAllows()
			throws Exception {
		Launcher launcher = start(1).get();
		provider.resizeMode = AppWidgetProviderInfo.RESIZE_NONE;
		View container = (View) launcher.getWorkspace().getWidgetContainer();
		View first = addWidget(launcher);
		View second = addWidget(launcher);
		int cellWidth = launcher.getWorkspace().getWidgetContainer().getCellWidth();
		longPressAndMove(container, second, -cellWidth, 0);
		assertEquals(0, place(first).cellX);
		assertEquals(1, place(second).cellX);

		// The ✕ pressed, the finger lifted away from it.
		draw(container);
		View parent = (View) second.getParent();
		touch(container, MotionEvent.ACTION_DOWN, parent, second.getLeft() + badge(), second.getTop() + badge());
		touch(container, MotionEvent.ACTION_UP, parent, second.getLeft() + 2 * cellWidth, second.getTop() + badge());
		assertSame(parent, second.getParent());

		float midY = second.getTop() + second.getHeight() / 2f;
		touch(container, MotionEvent.ACTION_DOWN, parent, second.getRight(), midY);
		touch(container, MotionEvent.ACTION_MOVE, parent, second.getRight() + cellWidth, midY);
		touch(container, MotionEvent.ACTION_UP, parent, second.getRight() + cellWidth, midY);
		assertEquals(1, place(second).spanX);
	}

	@Test
	public void aWidgetIsMovedResizedAndDeletedOnTheLayeredPage() throws Exception {
		moveResizeAndDelete(1);
	}

	@Test
	public void aWidgetIsMovedResizedAndDeletedOnTheScrollingPage() throws Exception {
		moveResizeAndDelete(2);
	}

	@Test
	public void theSearchBoxStartsAWebSearchForTheTypedText() throws Exception {
		Launcher launcher = start(1).get();
		WidgetGroupContainer container = (WidgetGroupContainer) launcher.getWorkspace().getWidgetContainer();
		container.searchText.requestFocus();
		container.searchText.setText("weather");
		container.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("weather", search.getStringExtra(SearchManager.QUERY));
	}
}
