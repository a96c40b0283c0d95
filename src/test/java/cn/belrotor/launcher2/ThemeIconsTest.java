/*
 * Robolectric tests check that a theme installed and selected before the application starts
 * changes the launcher's desktop icons, the label colour and the label text size, and that without
 * it apps keep their own icons and the launcher's preference text size. ThemedApplication installs
 * the theme, registers the sample apps and stores the theme path before the base onCreate runs.
 * installApps gives each sample package a launcher activity in the shadow package manager.
 * desktopIcon builds a shortcut for one of those activities and renders it through the
 * application's model data.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import cn.belrotor.theme2.TestThemes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeIconsTest {
	/** The process after Apply: the blue theme is installed and stored before the application starts. */
	public static class ThemedApplication extends LauncherApplication {
		@Override
		public void onCreate() {
			try {
				// onCreate cannot throw checked exceptions, so a failed theme install is rethrown
				// unchecked and fails the test at startup.
				TestThemes.installTheme(this);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			installApps(this);
			// commit writes the key synchronously, so the stored theme path is in place before
			// super.onCreate runs.
			getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("current_theme", TestThemes.PATH).commit();
			super.onCreate();
		}
	}

	/**
	 * For "mail" and "notes" this registers com.example.<name> with a <package>.Main activity
	 * whose MAIN/LAUNCHER filter makes it visible to launcher-activity queries.
	 */
	static void installApps(Context context) {
		for (String name : new String[] {"mail", "notes"}) {
			String pkg = "com.example." + name;
			TestThemes.installPackage(context, pkg, name, 1);
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	private static Bitmap desktopIcon(String name) {
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName("com.example." + name, "com.example." + name + ".Main"));
		// A fresh ShortcutInfo has no cached icon, so the bitmap is rendered from the model data
		// that is current at the time of the call.
		return new ShortcutInfo(intent).loadBadgedIcon(app, app.getModelData());
	}

	@Test
	@Config(application = ThemedApplication.class)
	public void themedDesktopTakesTheThemesIconsBackgroundMaskAndLabels() throws Exception {
		Robolectric.buildActivity(Launcher.class).setup();
		Bitmap mail = desktopIcon("mail");
		assertEquals(0xFFFF0000, mail.getPixel(30, 30));
		// A value of 0 is a fully transparent pixel, so the corner of the icon has been cut away.
		assertEquals(0, mail.getPixel(2, 2));
		Bitmap notes = desktopIcon("notes");
		assertEquals(0xFFFFFFFF, notes.getPixel(30, 30));
		assertEquals(0, notes.getPixel(2, 2));
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		Bitmap clear = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// The intent has no component, and the icon passed in is an empty 60x60 bitmap, so the
		// pixel at its centre (30, 30) can only come from the background that is drawn under it.
		Bitmap onBackground = app.getModelData().makeIconBitmap(new ShortcutInfo(new Intent(Intent.ACTION_MAIN)), clear);
		assertEquals(0xFF0000FF, onBackground.getPixel(30, 30));
		assertEquals(0, onBackground.getPixel(2, 2));

		assertEquals(0xFF00FF00, Launcher.defaultTextColor);
		// 15 scaled pixels: the size is compared after multiplying by scaledDensity, within 0.01.
		assertEquals(15 * app.getResources().getDisplayMetrics().scaledDensity, GridConfig.labelTextSize, 0.01f);
	}

	@Test
	public void defaultThemeLeavesTheAppsOwnIconsAndLabels() throws Exception {
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		// Here the apps are installed after the application has started, and no theme path is
		// stored.
		installApps(app);
		Robolectric.buildActivity(Launcher.class).setup();
		assertEquals(0xFFFFFFFF, desktopIcon("mail").getPixel(30, 30));
		assertEquals(0xFF475D92, desktopIcon("notes").getPixel(2, 2));
		assertEquals(0xFFFFFFFF, Launcher.defaultTextColor);
		assertEquals(LauncherPrefs.getInstance(app).textSize, GridConfig.labelTextSize, 0.01f);
	}
}
