package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternCell;
import mobi.ralvoto.launcher7hdpro.R;

/** The garden of hidden apps behind the pattern lock, opened by the two-finger spread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class GardenTest {
	static final String HIDDEN = "dock, cell 0: Phone\npage 0, cell 0: Camera\npage 0, cell 1: Mail\npage 0, cell 2: Music\n"
			+ "page 0, cell 3: Notes\npage 0, cell 4: Weather\n";

	/**
	 * The user hides the app in the desktop cell: a long press (the edit mode starts and the icon
	 * follows the finger), then the spread; the garden opens with it.
	 */
	static void hide(Launcher launcher, int cell) {
		// A finger on the screen puts the window in touch mode (Robolectric's never enters it).
		ReflectionHelpers.setField(ReflectionHelpers.getField(launcher.getWindow().getDecorView(), "mAttachInfo"),
				"mInTouchMode", true);
		Workspace workspace = launcher.getWorkspace();
		View icon = workspace.getScreen(0).getChildAt(cell);
		int[] at = new int[2];
		int[] origin = new int[2];
		icon.getLocationInWindow(at);
		workspace.getLocationInWindow(origin);
		float x = at[0] - origin[0] + icon.getWidth() / 2f;
		float y = at[1] - origin[1] + icon.getHeight() / 2f;
		draw(launcher, 300);
		long t = SystemClock.uptimeMillis();
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger stays: the long press, and the icon lifts to follow it.
		idle(700);
		assertTrue(DragController.getInstance().dragging);
		spreadFrom(workspace, t, x, y);
	}

	/** Leaves the garden and lets the exit run to its end. */
	static void leave(Launcher launcher) {
		launcher.onBackPressed();
		draw(launcher, 800);
	}

	/** No lock (the lock's files outlive a test, as they outlive the app). */
	static void removeLock() {
		Launcher.sLockManager.resetLock(0);
		Launcher.sLockManager.resetLock(1);
	}

	/** The two-finger spread on the desktop: two fingers moving apart vertically. */
	static void spread(Launcher launcher) {
		draw(launcher, 300);
		long t = SystemClock.uptimeMillis();
		launcher.getWorkspace().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 400, 0));
		spreadFrom(launcher.getWorkspace(), t, 270, 400);
	}

	/** With the first finger down at (x, y), a second goes down below it, both move apart, and both lift. */
	static void spreadFrom(Workspace workspace, long t, float x, float y) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		for (int i = 0; i <= 5; i++) {
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = x;
			coords[0].y = y - i * 40;
			coords[1].x = x;
			coords[1].y = y + 100 + i * 40;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: i == 5 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			long time = SystemClock.uptimeMillis() + 20 * (i + 1);
			workspace.dispatchTouchEvent(MotionEvent.obtain(t, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		workspace.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis() + 140, MotionEvent.ACTION_UP, x, y - 200, 0));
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
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		removeLock();
		hide(launcher, 2);
		assertEquals(HIDDEN, LauncherStart.describe(launcher));
		leave(launcher);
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

		leave(launcher);
		assertEquals(View.GONE, garden.getVisibility());
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
		assertEquals(HIDDEN, LauncherStart.describe(launcher));

		// A right pattern starts the count of wrong tries again.
		spread(launcher);
		for (int i = 0; i < 4; i++) {
			drawPattern(lock, 0, 3, 6);
		}
		drawPattern(lock, 0, 1, 2, 5);
		draw(launcher, 600);
		leave(launcher);
		spread(launcher);
		drawPattern(lock, 0, 3, 6);
		assertTrue(lock.isEnabled());
		assertEquals("Wrong, try again", ShadowToast.getTextOfLatestToast());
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
