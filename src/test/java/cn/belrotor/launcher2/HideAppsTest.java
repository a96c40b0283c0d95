/*
 * Checks app hiding end to end in Robolectric: an app is hidden into the garden, the launcher is
 * restarted cold, and the settings screen's unhide-all action brings the app back to the desktop.
 * The test drives the launcher through the LauncherStart and GardenTest helpers. container reads
 * the item's database row to see where it is kept. findList and findButton walk the view tree to
 * reach the settings list and the dialog's button.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.belrotor.ioslikeui.DialogBuilder;
import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.HideAppSettingActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher7hdpro.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HideAppsTest {
	/**
	 * Depth-first search for the first Button whose text equals the given text exactly; returns
	 * null when none matches, so a caller that clicks the result directly fails with a
	 * NullPointerException rather than an assertion.
	 */
	static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// The instanceof test in the loop condition ends the loop at once for a plain View, so
		// leaves need no separate case.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = findButton(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The app's one row: its container. */
	static int container(Launcher launcher, String title) throws InterruptedException {
		// The writes run on the database thread.
		for (int i = 0; i < 20; i++) {
			// Twenty rounds of a 20 ms sleep and a GardenTest idle give the other thread time to
			// finish, about 400 ms of sleeping; there is no early exit, so the full time is always
			// spent.
			Thread.sleep(20);
			GardenTest.idle(20);
		}
		Cursor row = launcher.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { "container" }, "title=?",
				new String[] { title }, null);
		try {
			// Exactly one row per title is required: a duplicate or a missing row fails here
			// before the container is read.
			assertEquals(1, row.getCount());
			row.moveToFirst();
			return row.getInt(0);
		} finally {
			// Closed in finally so the cursor is released even when the count assertion fails.
			row.close();
		}
	}

	@Test
	public void aHiddenAppStaysInTheGardenAfterARestartAndUnhideAllBringsItBack() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		GardenTest.removeLock();
		GardenTest.hide(launcher, 2);
		GardenTest.leave(launcher);
		// Once hidden, the Maps row is expected to hold container -200; after unhide all the same
		// row is expected at -100.
		assertEquals(-200, container(launcher, "Maps"));

		// A cold start reads the items from the database again (the first start after a reload only
		// resumes the paused loading).
		ItemCache.getInstance(null).reload();
		// The first start after the reload is torn down at once, so the next start is the cold
		// one.
		LauncherStart.startLauncher().pause().stop().destroy();
		ActivityController<Launcher> controller = LauncherStart.startLauncher();
		launcher = controller.get();
		assertEquals(GardenTest.HIDDEN, LauncherStart.describe(launcher));
		GardenTest.spread(launcher);
		GardenView garden = (GardenView) launcher.findViewById(R.id.garden);
		// The garden opens on its first screen, and the first child of that screen's CellLayout
		// must carry the Maps item.
		assertEquals(0, garden.getCurrentScreen());
		assertEquals("Maps", ((ItemInfo) ((CellLayout) garden.getScreenView(0)).getChildAt(0).getTag()).getTitle());
		GardenTest.leave(launcher);

		// Settings, hidden apps: "Unhide all apps", confirmed; no lock is set, so no password is asked.
		ActivityController<HideAppSettingActivity> settings = Robolectric.buildActivity(HideAppSettingActivity.class).setup();
		// Clicks position 0 of the first ListView found in the settings window; the test relies on
		// that row being unhide all, which opens the active dialog.
		findList(settings.get().getWindow().getDecorView()).performItemClick(null, 0, 0);
		Dialog dialog = DialogBuilder.getActiveDialog();
		findButton(dialog.getWindow().getDecorView(), "OK").performClick();
		assertTrue(settings.get().isFinishing());
		// The default true passed to getBoolean means an absent key fails too: the preference must
		// be explicitly false.
		assertFalse(SettingsHelper.getInstance(launcher).getPreferences().getBoolean("garden_switch", true));

		controller.pause().resume();
		// The whole description is the assertion message, so a failure prints what the desktop
		// shows.
		assertTrue(LauncherStart.describe(launcher), LauncherStart.describe(launcher).endsWith("page 0, cell 5: Maps\n"));
		assertEquals(-100, container(launcher, "Maps"));

		// The garden opens empty.
		GardenTest.spread(launcher);
		assertEquals(View.VISIBLE, garden.getVisibility());
		// Visible with zero screens: the garden is shown but holds nothing after unhide all.
		assertEquals(0, garden.getScreenCount());
	}

	/**
	 * Same depth-first walk as findButton, but for the first ListView; returns null when the tree
	 * has none.
	 */
	static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
