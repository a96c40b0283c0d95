package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternCell;
import mobi.ralvoto.launcher7hdpro.R;

/** The garden of hidden apps behind the pattern lock, opened by the two-finger spread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class GardenTest {
	static final String HIDDEN = "dock, cell 0: Phone\npage 0, cell 0: Camera\npage 0, cell 1: Mail\npage 0, cell 2: Music\n"
			+ "page 0, cell 3: Notes\npage 0, cell 4: Weather\n";

	/** Starts the launcher with Maps hidden (in the garden's container, as a restored backup leaves it). */
	static ActivityController<Launcher> startWithMapsHidden() throws Exception {
		LauncherStart.installApps();
		LauncherStart.startLauncher().pause().stop().destroy();
		ContentValues hidden = new ContentValues();
		hidden.put("container", -200);
		hidden.put("screen", -1);
		RuntimeEnvironment.getApplication().getContentResolver().update(LauncherProvider.CONTENT_URI, hidden,
				"title=?", new String[] { "Maps" });
		// A cold start: the items are read from the database again (the first start after a reload only
		// resumes the paused loading).
		ItemCache.getInstance((LauncherApplication) null).reload();
		LauncherStart.startLauncher().pause().stop().destroy();
		return LauncherStart.startLauncher();
	}

	/** No lock (the lock's files outlive a test, as they outlive the app). */
	static void removeLock() {
		Launcher.sLockManager.resetLock(0);
		Launcher.sLockManager.resetLock(1);
	}

	/** The two-finger spread on the desktop: two fingers moving apart vertically. */
	static void spread(Launcher launcher) {
		Workspace workspace = launcher.getWorkspace();
		draw(launcher, 300);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 400, 0));
		for (int i = 0; i <= 5; i++) {
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = 270;
			coords[0].y = 400 - i * 40;
			coords[1].x = 270;
			coords[1].y = 500 + i * 40;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: i == 5 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 270, 200, 0));
		idle(100);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper for ms, drawing the window each frame as the display would (with the
	 * frame's time, which Robolectric's window never sets).
	 */
	static void draw(Launcher launcher, long ms) {
		View root = launcher.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
		for (long done = 0; done < ms; done += 16) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Draws the pattern (row * 3 + column per dot) on the lock view. */
	static void drawPattern(LockPatternView view, int... dots) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = view.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
			float y = view.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == dots.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static List<PatternCell> cells(int... dots) {
		List<PatternCell> list = new ArrayList<PatternCell>();
		for (int dot : dots) {
			list.add(new PatternCell(dot / 3, dot % 3));
		}
		return list;
	}

	@Test
	public void thePatternOpensTheGardenAndFiveWrongTriesLockItOut() throws Exception {
		Launcher launcher = startWithMapsHidden().get();
		assertEquals(HIDDEN, LauncherStart.describe(launcher));
		Launcher.gardenLock.getLockPatternUtils().savePattern(cells(0, 1, 2, 5));

		spread(launcher);
		GardenView garden = (GardenView) launcher.findViewById(R.id.garden);
		assertEquals(View.VISIBLE, garden.getVisibility());
		assertEquals(-1, garden.getCurrentScreen());
		LockPatternView lock = (LockPatternView) garden.findViewById(R.id.lockPattern);

		drawPattern(lock, 0, 3, 6);
		assertEquals("Wrong, try again", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			drawPattern(lock, 0, 3, 6);
		}
		assertFalse(lock.isEnabled());
		idle(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Too many attempts. Try again in 2"));
		idle(30000);
		assertTrue(lock.isEnabled());

		drawPattern(lock, 0, 1, 2, 5);
		draw(launcher, 600);
		assertEquals(0, garden.getCurrentScreen());
		View maps = ((CellLayout) garden.getScreenView(0)).getChildAt(0);
		assertEquals("Maps", ((ItemInfo) maps.getTag()).getTitle());
		maps.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());

		launcher.onBackPressed();
		draw(launcher, 800);
		assertEquals(View.GONE, garden.getVisibility());
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
		assertEquals(HIDDEN, LauncherStart.describe(launcher));
	}

	@Test
	public void thePasswordOpensTheGarden() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		Launcher.gardenLock.getLockPatternUtils().savePassword("2580");
		spread(launcher);
		GardenView garden = (GardenView) launcher.findViewById(R.id.garden);
		assertEquals(-1, garden.getCurrentScreen());
		View keys = garden.findViewById(R.id.lockPassword);
		LockSetupTest.enter(keys, "1111");
		assertEquals("Wrong, try again", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, garden.getCurrentScreen());
		LockSetupTest.enter(keys, "2580");
		draw(launcher, 600);
		assertEquals(0, garden.getCurrentScreen());
	}
}
