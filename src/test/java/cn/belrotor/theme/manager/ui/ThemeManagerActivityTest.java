/*
 * Tests the theme manager grid opened from the Launcher's themes menu. The grid lists two themes:
 * the installed Blue test theme and the app's own, both with previews. Selecting Blue shows a
 * two-page gallery. Apply stores its path as current_theme, returns RESULT_OK and finishes. The
 * Launcher, given that result, kills its process and schedules a restart alarm. Delete starts the
 * system uninstall for the package; once the package is gone, a pause and resume leaves one theme
 * in the grid.
 */
package cn.belrotor.theme.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import cn.belrotor.launcher2.Launcher;
import cn.belrotor.theme.manager.ViewIds;
import cn.belrotor.theme2.TestThemes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerActivityTest {
	private Application app;

	@Before
	public void installTheme() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestThemes.installTheme(app);
	}

	/**
	 * Polls up to 250 times at 20 ms, idling the main looper, until the adapter holds exactly
	 * count themes; then asserts the count.
	 */
	private static ThemeManagerActivity open(ActivityController<ThemeManagerActivity> controller, int count) throws Exception {
		ThemeManagerActivity manager = controller.get();
		for (int i = 0; i < 250 && manager.adapter.getCount() != count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, manager.adapter.getCount());
		return manager;
	}

	/**
	 * Cell text, with " +preview" added when the view has a top compound drawable; for Blue this
	 * gives "Blue\nBlue Studio +preview".
	 */
	private static String cell(ThemeManagerActivity manager, int position) {
		TextView view = (TextView) manager.adapter.getView(position, null, null);
		Drawable preview = view.getCompoundDrawables()[1];
		return view.getText() + (preview != null ? " +preview" : "");
	}

	/**
	 * The grid's order is not assumed: a theme is found by its packagePattern, and -1 means it is
	 * absent.
	 */
	private static int indexOf(ThemeManagerActivity manager, String packagePattern) {
		for (int i = 0; i < manager.themes.size(); i++) {
			if (packagePattern.equals(((cn.belrotor.theme2.ThemeInfo) manager.themes.get(i)).packagePattern)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void launcherMenuOpensTheGridAndApplyRestartsTheDesktopWithTheTheme() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		shadowOf(launcher).clickMenuItem(Launcher.MENU_THEMES);
		ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ThemeManagerActivity.class.getName(), request.intent.getComponent().getClassName());

		ThemeManagerActivity manager = open(Robolectric.buildActivity(ThemeManagerActivity.class, request.intent).setup(), 2);
		int blue = indexOf(manager, TestThemes.PATH);
		assertEquals("Blue\nBlue Studio +preview", cell(manager, blue));
		// With two themes, 1 - blue is the other index (0 if Blue is 1, 1 if Blue is 0), the app's
		// own theme.
		assertEquals(app.getString(mobi.ralvoto.launcher7hdpro.R.string.app_name) + " +preview", cell(manager, 1 - blue));

		ThemePreviewGridView grid = (ThemePreviewGridView) manager.findViewById(ViewIds.themeGrid);
		// Selecting Blue fills the gallery with its two preview pages.
		grid.performItemClick(null, blue, blue);
		ThemePreviewGalleryView gallery = (ThemePreviewGalleryView) manager.findViewById(ViewIds.themeGallery);
		assertEquals(2, gallery.getChildCount());

		manager.findViewById(ViewIds.applyButton).performClick();
		assertEquals(TestThemes.PATH, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("current_theme", null));
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
		assertTrue(manager.isFinishing());

		// Handing RESULT_OK back to the Launcher must record a kill of this process and schedule
		// an alarm to restart it.
		shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void deleteAsksTheSystemToUninstallAndTheGridDropsTheGoneTheme() throws Exception {
		ActivityController<ThemeManagerActivity> controller = Robolectric.buildActivity(ThemeManagerActivity.class).setup();
		ThemeManagerActivity manager = open(controller, 2);
		int blue = indexOf(manager, TestThemes.PATH);
		((ThemePreviewGridView) manager.findViewById(ViewIds.themeGrid)).performItemClick(null, blue, blue);
		manager.findViewById(ViewIds.deleteButton).performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + TestThemes.PACKAGE, delete.getDataString());

		// Deleting the package stands for the finished uninstall; pause and resume make the
		// manager reload, leaving only the app's own theme.
		shadowOf(app.getPackageManager()).deletePackage(TestThemes.PACKAGE);
		controller.pause().resume();
		open(controller, 1);
	}
}
