/*
 * Tests the theme app list and the icon-size callback screen. Before each test, TestThemes
 * installs the "Blue" theme package. The list shows that theme's row between a header and a
 * footer, labelled with a status: current, installed, absent or update. Package broadcasts make
 * the open list refresh that status or add the row. A tap opens the theme package's
 * El_themeActivity. ChangedIconSizeActivity returns OK, sets change_theme, keeps the stored theme
 * and sends the caller's PendingIntent back.
 */
package cn.belrotor.theme.manager.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.theme.manager.ViewIds;
import cn.belrotor.theme2.TestThemes;

import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
	private Application app;

	@Before
	public void installTheme() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestThemes.installTheme(app);
	}

	/**
	 * The sleep lets background loading progress; idle then runs whatever it posted to the main
	 * thread.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the adapter holds at least three items (header, theme row, footer), or about 5 s
	 * (250 rounds of 20 ms).
	 */
	private static ListView open(Intent intent) throws Exception {
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
		ListView view = (ListView) list.findViewById(ViewIds.appList);
		for (int i = 0; i < 250 && view.getAdapter().getCount() < 3; i++) {
			idle();
		}
		return view;
	}

	/** The theme's row: the list has a header and a footer around it. */
	private static String row(ListView view) {
		return ((TextView) view.getAdapter().getView(1, null, view).findViewById(android.R.id.text1)).getText().toString();
	}

	/**
	 * The package: URI names the test theme; the idle lets the list's receiver handle the
	 * broadcast.
	 */
	private void broadcast(String action) throws InterruptedException {
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + TestThemes.PACKAGE)));
		idle();
	}

	@Test
	public void listMarksTheCurrentThemeAndATapOpensTheThemesActivity() throws Exception {
		// current_theme equals the theme's path, so its row must read the label, two spaces, then
		// the current status in parentheses.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("current_theme", TestThemes.PATH).commit();
		ListView view = open(new Intent(app, AppListActivity.class));
		assertEquals("Blue  (" + app.getString(R.string.theme_status_current) + ")", row(view));
		// The row is laid out inside the list, where it can be seen and tapped.
		View shown = view.getChildAt(1);
		assertTrue(shown.getHeight() > 0 && shown.getBottom() <= view.getHeight());
		view.performItemClick(shown, 1, 1);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TestThemes.PACKAGE + ".El_themeActivity", started.getComponent().getClassName());
	}

	@Test
	public void rowsFollowRemovalAndAnOlderReplacement() throws Exception {
		ListView view = open(new Intent(app, AppListActivity.class));
		assertEquals("Blue  (" + app.getString(R.string.theme_status_installed) + ")", row(view));
		// The package is removed, so after REMOVED the row stays but shows the absent status.
		shadowOf(app.getPackageManager()).removePackage(TestThemes.PACKAGE);
		broadcast(Intent.ACTION_PACKAGE_REMOVED);
		assertEquals("Blue  (" + app.getString(R.string.theme_status_absent) + ")", row(view));
		// Reinstalled with version code 2 and announced as REPLACED, the row shows the update
		// status.
		TestThemes.installPackage(app, TestThemes.PACKAGE, "Blue", 2);
		broadcast(Intent.ACTION_PACKAGE_REPLACED);
		assertEquals("Blue  (" + app.getString(R.string.theme_status_update) + ")", row(view));
	}

	@Test
	public void aThemeInstalledWhileTheListIsOpenGetsItsRow() throws Exception {
		// With its El_themeActivity removed, the package does not appear as a theme, so only the
		// header and footer are counted (2).
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(TestThemes.PACKAGE, TestThemes.PACKAGE + ".El_themeActivity"));
		ListView view = open(new Intent(app, AppListActivity.class));
		assertEquals(2, view.getAdapter().getCount());
		TestThemes.installTheme(app);
		broadcast(Intent.ACTION_PACKAGE_ADDED);
		// The newly added theme loads asynchronously; wait for its row to make three items.
		for (int i = 0; i < 250 && view.getAdapter().getCount() < 3; i++) {
			idle();
		}
		assertEquals("Blue  (" + app.getString(R.string.theme_status_installed) + ")", row(view));
	}

	@Test
	public void changedIconSizeReappliesTheStoredThemeAndCallsTheThemeAppBack() throws Exception {
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("current_theme", TestThemes.PATH).commit();
		// The callback is an immutable broadcast PendingIntent passed as "pending_intent"; after
		// setup the last broadcast sent must carry its action.
		Intent back = new Intent("mobi.ralvoto.launcher.theme.blue.APPLIED");
		Intent intent = new Intent(app, ChangedIconSizeActivity.class)
				.putExtra("pending_intent", PendingIntent.getBroadcast(app, 0, back, PendingIntent.FLAG_IMMUTABLE));
		ChangedIconSizeActivity activity = Robolectric.buildActivity(ChangedIconSizeActivity.class, intent).setup().get();
		// The screen returns OK, sets change_theme, and leaves current_theme at the stored path.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("change_theme", false));
		assertEquals(TestThemes.PATH, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("current_theme", null));
		assertEquals(back.getAction(), shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		// The theme apps reach both screens from their own process.
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, AppListActivity.class), 0).exported);
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, ChangedIconSizeActivity.class), 0).exported);
	}
}
