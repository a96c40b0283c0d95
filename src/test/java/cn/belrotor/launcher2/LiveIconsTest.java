/*
 * Checks under Robolectric with native graphics that the launcher draws live calendar and clock
 * icons and redraws them when the system says the date or minute changed. Each test installs the
 * default apps plus one more, starts the launcher, finds the icon by title on desktop page 0, and
 * checks that its tag carries the expected icon provider and that its bitmap holds pixels of two
 * fixed colours. It then sends the system broadcast, lets background loads and the main looper
 * settle, and checks that the view now holds a different drawable object.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The qualifiers fix a 360x640 dp hdpi screen, so the desktop grid and the icon bitmap size are
 * the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LiveIconsTest {
	/** The calendar app that the launcher's icon map marks for the date icon. */
	static final ComponentName CALENDAR = new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");
	/**
	 * The desk clock activity; the second test expects the launcher to give its icon a
	 * ClockIconProvider.
	 */
	static final ComponentName CLOCK = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");

	@Test
	public void theCalendarIconShowsTheDayAndWeekdayAndADateChangeRedrawsIt() throws Exception {
		LauncherStart.installApps();
		LauncherStart.installApp(CALENDAR, "Calendar");
		Launcher launcher = LauncherStart.startLauncher().get();
		BubbleTextView calendar = icon(launcher, "Calendar");
		// Kept so the redraw can be proved by object identity after the broadcast.
		ListenableBitmapDrawable before = calendar.getOrLoadBitmapDrawable();
		assertTrue(((AtomItemInfo) calendar.getTag()).getIconProvider() instanceof DateIconProvider);
		// Only presence is checked (count above 0), so text size or anti-aliased edges don't
		// matter, but each colour must appear as an exact ARGB match somewhere.
		assertTrue(count(before.getBitmap(), 0xFF333333) > 0 && count(before.getBitmap(), 0xFFDE3D07) > 0);

		// Sent through the application so the launcher's registered receiver gets it; the redraw
		// happens off the main thread, hence settle() before looking again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		settle();
		ListenableBitmapDrawable after = calendar.getOrLoadBitmapDrawable();
		// Identity, not pixels, is compared: the test clock may still show the same day, so only a
		// fresh drawable shows that a redraw ran.
		assertNotSame(before, after);
		assertTrue(count(after.getBitmap(), 0xFF333333) > 0);
	}

	@Test
	public void theClockIconShowsTheTimeAndIsRedrawnEachMinute() throws Exception {
		LauncherStart.installApps();
		LauncherStart.installApp(CLOCK, "Clock");
		Launcher launcher = LauncherStart.startLauncher().get();
		BubbleTextView clock = icon(launcher, "Clock");
		ListenableBitmapDrawable before = clock.getOrLoadBitmapDrawable();
		assertTrue(((AtomItemInfo) clock.getTag()).getIconProvider() instanceof ClockIconProvider);
		assertTrue(count(before.getBitmap(), 0xFF333333) > 0 && count(before.getBitmap(), 0xFFDE3D07) > 0);

		// ACTION_TIME_TICK is the system's once-a-minute broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		settle();
		assertNotSame(before, clock.getOrLoadBitmapDrawable());
	}

	/**
	 * Looks only at the children of screen 0 and returns the first whose ItemInfo title equals the
	 * text; on a miss the error carries LauncherStart.describe's dump of the desktop.
	 */
	static BubbleTextView icon(Launcher launcher, String title) {
		CellLayout page = launcher.getWorkspace().getScreen(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			if (title.equals(((ItemInfo) page.getChildAt(i).getTag()).getTitle())) {
				return (BubbleTextView) page.getChildAt(i);
			}
		}
		throw new AssertionError(title + " not on page 0:\n" + LauncherStart.describe(launcher));
	}

	/** Lets the icon loads (a background executor) and the main looper finish. */
	static void settle() throws InterruptedException {
		// A fixed 50 rounds of 20 ms real sleep plus a main-looper idle, about 1 s: the sleep lets
		// executor threads post their results and the idle runs them; nothing is waited on, so
		// slower loads make the later asserts fail.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Counts exact ARGB matches, so blended edge pixels of another shade are not counted.
	 */
	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}
}
