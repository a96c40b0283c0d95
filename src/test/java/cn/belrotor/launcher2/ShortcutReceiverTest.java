/*
 * Tests how the launcher handles the INSTALL_SHORTCUT broadcast and the package, storage and
 * locale broadcasts around it. Results are checked through LauncherStart.describe, which gives one
 * line per icon in the form "page P, cell C: Title". Shortcuts are sent with
 * LauncherStart.deliver. restart() destroys the launcher, waits for LauncherModel's pending
 * writes, and starts a new launcher, so a test can compare the desktop before and after it is
 * rebuilt from storage.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShortcutReceiverTest {
	/**
	 * Builds the standard install request: a display name plus a VIEW intent for the URL.
	 */
	private static Intent installShortcut(String name, String url) {
		Intent data = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		data.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return data;
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so pieces minus one counts the matches; for
		// example, "x: News\ny: News\n" split on ": News\n" gives three pieces, so the count is 2.
		// The part is treated as a regular expression.
		return text.split(part, -1).length - 1;
	}

	/** Closes the launcher, lets its database writes end and starts it again on the same launcher.db. */
	private static Launcher restart(ActivityController<Launcher> controller) throws Exception {
		controller.pause().stop().destroy();
		// Up to 100 polls of 20 ms, about two seconds, before the new launcher reads the database.
		for (int i = 0; i < 100 && LauncherModel.hasPendingWork(); i++) {
			Thread.sleep(20);
		}
		return LauncherStart.startLauncher().get();
	}

	@Test
	public void aShortcutIsAddedOnceWhenRepeatsAreOffAndTheHomeNameIsDropped() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// As the shortcut settings screen stores it.
		SettingsHelper.getInstance(app).getPreferences().edit().putBoolean("shortcut_enable_repeat", false).commit();
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();

		LauncherStart.deliver(installShortcut("News", "http://news.example/"));
		// The same name and URL are delivered twice; with repeats off, only one icon may result.
		LauncherStart.deliver(installShortcut("News", "http://news.example/"));
		// A shortcut named with the launcher's own home string must not appear on the desktop at
		// all.
		LauncherStart.deliver(installShortcut(app.getString(R.string.ralvoto_home), "http://home.example/"));

		String home = LauncherStart.describe(launcher);
		assertEquals(home, 1, count(home, ": News\n"));
		assertEquals(home, 0, count(home, app.getString(R.string.ralvoto_home)));
	}

	@Test
	public void aLinkAndAPlaceholderStayInTheirCellsAfterARestart() throws Exception {
		LauncherStart.installApps();
		ActivityController<Launcher> first = LauncherStart.startLauncher();
		LauncherStart.deliver(installShortcut("News", "http://news.example/"));
		// The placeholder points at an activity of an app that is not installed, with an apk URL
		// as its data.
		Intent placeholder = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.chess", "com.example.chess.Main"))
				.setData(Uri.parse("http://apps.example/apk/chess.apk"));
		LauncherStart.deliver(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Chess").putExtra(Intent.EXTRA_SHORTCUT_INTENT, placeholder));
		String home = LauncherStart.describe(first.get());
		// The two shortcuts fill cells 6 and 7, right after the six sample icons.
		assertTrue(home, home.endsWith("page 0, cell 6: News\npage 0, cell 7: Chess\n"));
		assertEquals(home, LauncherStart.describe(restart(first)));
	}

	@Test
	public void aShortcutAfterAnAppsRemovalGetsACellOfItsOwn() throws Exception {
		LauncherStart.installApps();
		ActivityController<Launcher> first = LauncherStart.startLauncher();
		// The host removes the app (Robolectric's removePackage alone would keep its launcher filter).
		shadowOf(first.get().getPackageManager()).removeActivity(new ComponentName("com.example.mail", "com.example.mail.Main"));
		shadowOf(first.get().getPackageManager()).removePackage("com.example.mail");
		first.get().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
		// Drains the looper for about a second so the removal is processed before the shortcut
		// arrives.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		LauncherStart.deliver(installShortcut("News", "http://news.example/"));
		String home = LauncherStart.describe(first.get());
		// News goes to cell 5, right after Weather in cell 4, a cell no other icon holds.
		assertTrue(home, home.endsWith("page 0, cell 4: Weather\npage 0, cell 5: News\n"));
		assertEquals(home, LauncherStart.describe(restart(first)));
	}

	@Test
	public void everyIconOfAnAppOnUnmountedStorageStaysAfterARestart() throws Exception {
		LauncherStart.installApps();
		ActivityController<Launcher> first = LauncherStart.startLauncher();
		// A second shortcut to mail's own activity gives two icons whose titles start with "Mail",
		// and the count of ": Mail" matches both.
		Intent mail = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.mail", "com.example.mail.Main"));
		LauncherStart.deliver(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mail 2").putExtra(Intent.EXTRA_SHORTCUT_INTENT, mail));
		assertEquals(2, count(LauncherStart.describe(first.get()), ": Mail"));
		first.get().sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
				.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] { "com.example.mail" }));
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Both icons stay while the storage is unavailable, and they are still there after a
		// restart.
		assertEquals(2, count(LauncherStart.describe(first.get()), ": Mail"));
		assertEquals(2, count(LauncherStart.describe(restart(first)), ": Mail"));
	}

	@Test
	public void aLocaleChangeDropsTheCachedSettingLabels() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A locale change must replace the cached loader, so the instance returned for the same
		// arguments is a different object.
		SettingInfoLoader before = SettingInfoLoader.getInstance(app, 0, 0);
		LauncherStart.deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertNotSame(before, SettingInfoLoader.getInstance(app, 0, 0));
	}
}
