package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Edit mode, drag and drop, folders, delete badges and the sort mode, through the user's touches
 * on the drag layer, with frames drawn as the device draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class EditModeTest {
	private ActivityController<Launcher> controller;
	private Launcher launcher;
	private Workspace workspace;
	private final Canvas screen = new Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888));
	private long downTime;

	private void start() throws Exception {
		LauncherStart.installApps();
		controller = LauncherStart.startLauncher();
		launcher = controller.get();
		workspace = launcher.getWorkspace();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		idle(300);
	}

	@After
	public void closeTheLauncher() throws InterruptedException {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The launcher's writes end before the next test's host comes up.
		for (int i = 0; i < 100 && LauncherModel.hasPendingWork(); i++) {
			Thread.sleep(20);
		}
	}

	/** Lets millis pass, drawing a frame every 16 ms at its drawing time as the window does. */
	private void idle(long millis) throws Exception {
		View root = launcher.getWindow().getDecorView();
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(root);
		Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawingTime.setLong(info, SystemClock.uptimeMillis());
			root.draw(screen);
		}
	}

	private void touch(int action, int[] point) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
		launcher.findViewById(R.id.drag_layer).dispatchTouchEvent(event);
		event.recycle();
	}

	/** The centre of an item on a page or the dock, on the screen. */
	private int[] centre(View view) {
		View page = (View) view.getParent();
		return new int[] { page.getLeft() - workspace.getScrollX() + view.getLeft() + view.getWidth() / 2,
				page.getTop() + view.getTop() + view.getHeight() / 2 };
	}

	/**
	 * Presses the item (long outside edit mode; null goes on with the drag), moves the finger to
	 * the point and rests there for millis.
	 */
	private void drag(View item, int[] to, long millis) throws Exception {
		if (item != null) {
			touch(MotionEvent.ACTION_DOWN, centre(item));
			idle(Launcher.isInTaskMode() ? 200 : 700);
		}
		touch(MotionEvent.ACTION_MOVE, to);
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(10);
			touch(MotionEvent.ACTION_MOVE, to);
			idle(100);
		}
	}

	private void drop(int[] at) throws Exception {
		touch(MotionEvent.ACTION_UP, at);
		idle(400);
	}

	@Test
	public void aLongPressEditsAndDragsMoveIconsForGood() throws Exception {
		start();
		CellLayout page = workspace.getScreen(0);
		// Between Camera and Mail: Weather takes Camera's place.
		int[] camera = centre(page.getChildAt(0));
		camera[0] += page.getChildAt(0).getWidth() / 2 + 10;
		drag(page.getChildAt(5), camera, 300);
		assertTrue(Launcher.isInTaskMode());
		assertEquals(1, page.getCellState());
		drop(camera);
		// Into the dock, just right of the Phone: after it.
		int[] dock = centre(workspace.getToolbar().getChildAt(0));
		dock[0] += workspace.getToolbar().getChildAt(0).getWidth() / 2 + 10;
		drag(page.getChildAt(1), dock, 300);
		drop(dock);
		// To the right edge: the next page turns up and takes the icon.
		int[] edge = new int[] { 530, camera[1] };
		drag(page.getChildAt(1), edge, 900);
		drop(edge);
		// A tap beside the icons ends edit mode.
		tap(new int[] { 400, 600 });
		assertFalse(Launcher.isInTaskMode());
		assertEquals(0, page.getCellState());
		String home = LauncherStart.describe(launcher);
		assertEquals("dock, cell 0: Phone\ndock, cell 1: Camera\npage 0, cell 0: Weather\npage 0, cell 1: Maps\n"
				+ "page 0, cell 2: Music\npage 0, cell 3: Notes\npage 1, cell 0: Mail\n", home);
		controller.pause().stop().destroy();
		controller = LauncherStart.startLauncher();
		launcher = controller.get();
		assertEquals(home, LauncherStart.describe(launcher));
	}

	private void tap(int[] at) throws Exception {
		touch(MotionEvent.ACTION_DOWN, at);
		touch(MotionEvent.ACTION_UP, at);
		idle(500);
	}

	private void home() throws Exception {
		controller.windowFocusChanged(true);
		controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		idle(100);
	}

	private static String titles(FolderInfo folder) {
		StringBuilder out = new StringBuilder(folder.getTitle()).append(':');
		for (Object item : folder.getItems()) {
			out.append(' ').append(((ItemInfo) item).getTitle());
		}
		return out.toString();
	}

	@Test
	public void anIconHeldOverAnotherMakesAFolderThatOpensRenamesAndLetsItemsOut() throws Exception {
		// With the blur effect on, the dock and the folder panel blur the wallpaper.
		SettingsHelper.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit()
				.putBoolean("effects_blur_switch", true).commit();
		start();
		CellLayout page = workspace.getScreen(0);
		int[] maps = centre(page.getChildAt(2));
		drag(page.getChildAt(1), maps, 1500);
		assertTrue(launcher.isFolderOpen());
		int[] inside = new int[] { 270, 400 };
		drag(null, inside, 300);
		drop(inside);
		FolderLayout panel = (FolderLayout) launcher.findViewById(R.id.folder);
		FolderInfo folder = panel.getOpenFolder();
		assertEquals(": Maps Mail", titles(folder));

		// Rename: Enter keeps the new name, an emptied one goes back to it.
		tap(new int[] { 270, 50 });
		panel.titleEdit.setText("Travel");
		panel.titleEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		tap(new int[] { 270, 50 });
		panel.titleEdit.setText("");
		panel.titleEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Travel", panel.titleEdit.getText().toString());
		tap(new int[] { 270, 940 });
		assertFalse(launcher.isFolderOpen());
		assertEquals(folder, page.getChildAt(1).getTag());
		assertEquals("Travel: Maps Mail", titles(folder));

		// The home key ends edit mode; then a tap opens the folder, and a long press takes Maps out
		// below the panel.
		home();
		assertFalse(Launcher.isInTaskMode());
		tap(centre(page.getChildAt(1)));
		assertTrue(launcher.isFolderOpen());
		assertEquals(View.VISIBLE, panel.getVisibility());
		CellLayout cell = (CellLayout) panel.getCurrentCell();
		int[] below = new int[] { 270, 955 };
		View first = cell.getChildAt(0);
		int[] inFolder = new int[] { cell.getLeft() + first.getLeft() + 60, cell.getTop() + first.getTop() + 60 };
		touch(MotionEvent.ACTION_DOWN, inFolder);
		idle(700);
		drag(null, below, 300);
		assertFalse(launcher.isFolderOpen());
		drag(null, inside, 300);
		drop(inside);
		home();
		assertEquals("Travel: Mail", titles(folder));
		assertEquals("page 0, cell 5: Maps", LauncherStart.describe(launcher).split("\n")[6]);
		// All of it is there after a restart.
		String home = LauncherStart.describe(launcher);
		controller.pause().stop().destroy();
		controller = LauncherStart.startLauncher();
		launcher = controller.get();
		assertEquals(home, LauncherStart.describe(launcher));
		assertEquals("Travel: Mail", titles((FolderInfo) launcher.getWorkspace().getScreen(0).getChildAt(1).getTag()));
	}

	/** The top-left corner of an item's icon, where its delete badge is drawn in edit mode. */
	private int[] badge(View view) {
		int[] corner = centre(view);
		Rect icon = ((BubbleTextView) view).getBoundsRect();
		return new int[] { corner[0] - view.getWidth() / 2 + icon.left - view.getScrollX(),
				corner[1] - view.getHeight() / 2 + icon.top - view.getScrollY() };
	}

	/** The colour at a point of an item (in the item) on a frame drawn now. */
	private int pixel(View item, int x, int y) {
		Bitmap frame = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
		launcher.getWindow().getDecorView().draw(new Canvas(frame));
		int[] at = centre(item);
		return frame.getPixel(at[0] - item.getWidth() / 2 + x, at[1] - item.getHeight() / 2 + y);
	}

	@Test
	public void inEditModeIconsWobbleWholeWithTheirLabels() throws Exception {
		start();
		View camera = workspace.getScreen(0).getChildAt(0);
		drag(camera, centre(camera), 0);
		drop(centre(camera));
		assertTrue(Launcher.isInTaskMode());
		// The label's line, at the foot of the cell, shows the label.
		int shown = 0;
		for (int x = 0; x < camera.getWidth(); x++) {
			shown += Color.alpha(pixel(camera, x, camera.getHeight() - GridConfig.textHeight / 2)) > 0 ? 1 : 0;
		}
		assertTrue(shown > 0);
	}

	@Test
	public void aDroppedIconShowsAsItsIconAgain() throws Exception {
		start();
		View maps = workspace.getScreen(0).getChildAt(2);
		drag(maps, centre(maps), 0);
		drop(centre(maps));
		// Below the picture's middle, by its right edge: the icon, not the white drag image.
		Rect icon = ((BubbleTextView) maps).getBoundsRect();
		assertNotEquals(Color.WHITE, pixel(maps, icon.right - maps.getScrollX() - 15, icon.bottom - maps.getScrollY() - 15));
	}

	@Test
	public void theDeleteBadgeUninstallsAnAppAndRemovesAShortcut() throws Exception {
		start();
		// A shortcut as the shortcut picker's result hands it over.
		Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "News");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
		launcher.installShortcut(shortcut, null, false, true);
		idle(100);
		// A long press on Maps starts edit mode; it is dropped where it was.
		CellLayout page = workspace.getScreen(0);
		int[] maps = centre(page.getChildAt(2));
		drag(page.getChildAt(2), maps, 0);
		drop(maps);

		tap(badge(page.getChildAt(0)));
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.camera", uninstall.getDataString());

		tap(badge(page.getChildAt(6)));
		assertEquals(-1, LauncherStart.describe(launcher).indexOf("News"));
		Thread.sleep(200);
		Cursor rows = launcher.getContentResolver().query(FavoritesContract.CONTENT_URI, null, "title = ?",
				new String[] { "News" }, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void theSortModeOrdersTheIconsByInstallTime() throws Exception {
		// The apps' files, each older than the one before.
		int age = 0;
		for (String app : LauncherStart.APPS) {
			String packageName = app.split(":")[0];
			LauncherStart.installApp(packageName, app.split(":")[1]);
			File apk = File.createTempFile(packageName, ".apk");
			apk.setLastModified(1000000000000L - 1000L * ++age);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo(packageName).applicationInfo.sourceDir = apk.getPath();
		}
		controller = LauncherStart.startLauncher();
		launcher = controller.get();
		workspace = launcher.getWorkspace();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Preference sort = settings.findPreference("app_sort");
		sort.getOnPreferenceClickListener().onPreferenceClick(sort);
		idle(300);
		assertEquals("page 0, cell 0: Weather\npage 0, cell 1: Music\npage 0, cell 2: Notes\npage 0, cell 3: Maps\n"
				+ "page 0, cell 4: Mail\npage 0, cell 5: Camera\n", LauncherStart.describe(launcher));
	}
}
