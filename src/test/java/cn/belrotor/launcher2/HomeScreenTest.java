/*
 * Drives the launcher's home screen in Robolectric through the LauncherStart helpers. Each test
 * installs apps in the shadow package manager, starts the Launcher and waits for its loader, then
 * checks the result, mostly through describe's text of the dock and pages. The tests cover order
 * and persistence across a restart, paging with the indicator, a full page above the dock,
 * launching on tap, package broadcasts, the guide screen, and the ordering rules of IdleTaskQueue,
 * for which Step is a scripted task. packageBroadcast sends a broadcast and then pumps the main
 * looper so the launcher's answer is visible before the asserts.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HomeScreenTest {
	/**
	 * The expected desktop after installApps: Phone alone in the dock and the six sample apps on
	 * page 0 in title order, not in APPS order (Notes comes before Music in APPS but after it
	 * here).
	 */
	private static final String HOME = "dock, cell 0: Phone\npage 0, cell 0: Camera\npage 0, cell 1: Mail\npage 0, cell 2: Maps\n"
			+ "page 0, cell 3: Music\npage 0, cell 4: Notes\npage 0, cell 5: Weather\n";

	@Test
	public void everyAppShowsOnceInOrderWithTheDockAndStaysAfterARestart() throws Exception {
		LauncherStart.installApps();
		ActivityController<Launcher> first = LauncherStart.startLauncher();
		assertEquals(HOME, LauncherStart.describe(first.get()));
		first.pause().stop().destroy();

		// A second Launcher, started after the first is destroyed, must read back the same items;
		// a duplicated or dropped row would change the text and fail the equality.
		Launcher again = LauncherStart.startLauncher().get();
		assertEquals(HOME, LauncherStart.describe(again));
	}

	@Test
	public void morePagesThanOneShowInTheIndicatorAndSnapToScreenMovesThere() throws Exception {
		LauncherStart.installApps();
		// Thirty extra apps (App 10 to App 39) on top of the six samples are expected to overflow
		// page 0, so the workspace needs more than one page.
		for (int i = 10; i < 40; i++) {
			LauncherStart.installApp("com.example.app" + i, "App " + i);
		}
		Workspace workspace = LauncherStart.startLauncher().get().getWorkspace();
		int pages = workspace.getScreenCount();
		assertTrue(pages > 1);
		workspace.snapToScreen(pages - 1);
		assertEquals(pages - 1, workspace.getCurrentScreen());
		// An indicator built with the same current page and count and no leading mark must have
		// the same intrinsic width as the workspace's; only the width is compared.
		PageIndicatorDrawable expected = new PageIndicatorDrawable(RuntimeEnvironment.getApplication());
		expected.setHasLeading(false);
		expected.setCurrentAndCount(pages - 1, pages);
		assertEquals(expected.getIntrinsicWidth(), workspace.screenIndicator.getIntrinsicWidth());
	}

	@Test
	public void allSixteenIconsOfAFullPageShowAboveTheDock() throws Exception {
		LauncherStart.installApps();
		// Fourteen extra apps (App 10 to App 23) plus the six samples make 20 desktop apps, more
		// than the 16 that page 0 is expected to hold.
		for (int i = 10; i < 24; i++) {
			LauncherStart.installApp("com.example.app" + i, "App " + i);
		}
		Workspace workspace = LauncherStart.startLauncher().get().getWorkspace();
		CellLayout page = workspace.getScreen(0);
		assertEquals(16, page.getChildCount());
		for (int i = 0; i < 16; i++) {
			// A child's bottom is measured from the page's top, so the page's own top is added
			// before comparing with the toolbar's top.
			assertTrue(page.getTop() + page.getChildAt(i).getBottom() <= workspace.getToolbar().getTop());
		}
	}

	@Test
	public void aTapStartsTheApp() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		// Cell 2 of page 0 is Maps in HOME's order, so the click must start com.example.maps.Main,
		// the component that installApp registered.
		launcher.getWorkspace().getScreen(0).getChildAt(2).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());
	}

	@Test
	public void packageChangesReachTheDesktop() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();

		LauncherStart.installApp("com.example.clock", "Clock");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.clock");
		// The new app is expected at the end, cell 6, not at its place in title order.
		assertTrue(LauncherStart.describe(launcher), LauncherStart.describe(launcher).endsWith("page 0, cell 6: Clock\n"));

		// The package leaves the package manager before its removal broadcast; afterwards no line
		// may mention Mail.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.mail");
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail");
		assertEquals(-1, LauncherStart.describe(launcher).indexOf("Mail"));

		packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.maps");
		// A change broadcast must keep Maps; with Mail gone it is expected to move from cell 2 up
		// to cell 1.
		assertTrue(LauncherStart.describe(launcher), LauncherStart.describe(launcher).contains("page 0, cell 1: Maps\n"));
	}

	@Test
	public void theGuideOpensFromTheMenuAndItsButtonClosesIt() throws Exception {
		// No apps are installed here; only the menu and the guide are exercised.
		Launcher launcher = LauncherStart.startLauncher().get();
		shadowOf(launcher).clickMenuItem(Launcher.MENU_GUIDE);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(GuidedFollower.class.getName(), started.getComponent().getClassName());
		// The guide is built from the very intent the launcher started, so its extras reach the
		// activity.
		GuidedFollower guide = Robolectric.buildActivity(GuidedFollower.class, started).setup().get();
		guide.findViewById(R.id.button1).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theModelsTasksRunOneAfterAnotherAndAnIdleTaskWaitsForIdle() {
		StringBuilder order = new StringBuilder();
		IdleTaskQueue queue = new IdleTaskQueue();
		Step a = new Step(order, 'A', queue);
		Step b = new Step(order, 'B', queue);
		a.next = b;
		a.nextWhenIdle = new Step(order, 'C', queue);
		b.onLooper = new Step(order, 'X', queue);
		// Only A is posted from the test; B, C and X are posted by the steps as they run, and one
		// idle of the main looper must run the whole chain.
		queue.post(a);
		shadowOf(Looper.getMainLooper()).idle();
		// B is sent once A has run; C waits until the looper has run X and is idle.
		assertEquals("ABXC", order.toString());
	}

	/** A model task: notes its letter, then posts its next tasks and its task for the main looper. */
	static class Step implements Runnable {
		final StringBuilder order;
		final char letter;
		final IdleTaskQueue queue;
		/**
		 * Each of these three is optional: next goes to queue.post, nextWhenIdle to
		 * queue.postWhenIdle, and onLooper to a Handler on the main looper; null skips it.
		 */
		Runnable next;
		Runnable nextWhenIdle;
		Runnable onLooper;

		Step(StringBuilder order, char letter, IdleTaskQueue queue) {
			this.order = order;
			this.letter = letter;
			this.queue = queue;
		}

		public void run() {
			// The letter is appended before anything is posted, so order records the order of
			// running, not of posting.
			order.append(letter);
			if (next != null) {
				queue.post(next);
			}
			if (nextWhenIdle != null) {
				queue.postWhenIdle(nextWhenIdle);
			}
			if (onLooper != null) {
				new Handler(Looper.getMainLooper()).post(onLooper);
			}
		}
	}

	/**
	 * Sleeps and idles the main looper 50 times after sending, about a second of sleeping, giving
	 * other threads time to finish and the looper time to run what they post; there is no early
	 * exit.
	 */
	private static void packageBroadcast(String action, String packageName) throws InterruptedException {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
