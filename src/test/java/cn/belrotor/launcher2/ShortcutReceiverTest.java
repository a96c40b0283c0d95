package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShortcutReceiverTest {
	private static Intent installShortcut(String name, String url) {
		Intent data = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		data.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return data;
	}

	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void aShortcutIsAddedOnceWhenRepeatsAreOffAndTheHomeNameIsDropped() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// As the shortcut settings screen stores it.
		SettingsHelper.getInstance(app).getPreferences().edit().putBoolean("shortcut_enable_repeat", false).commit();
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();

		LauncherStart.deliver(installShortcut("News", "http://news.example/"));
		LauncherStart.deliver(installShortcut("News", "http://news.example/"));
		LauncherStart.deliver(installShortcut(app.getString(R.string.ralvoto_home), "http://home.example/"));

		String home = LauncherStart.describe(launcher);
		assertEquals(home, 1, count(home, ": News\n"));
		assertEquals(home, 0, count(home, app.getString(R.string.ralvoto_home)));
	}

	@Test
	public void aLocaleChangeDropsTheCachedSettingLabels() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SettingInfoLoader before = SettingInfoLoader.getInstance(app, 0, 0);
		LauncherStart.deliver(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertNotSame(before, SettingInfoLoader.getInstance(app, 0, 0));
	}
}
