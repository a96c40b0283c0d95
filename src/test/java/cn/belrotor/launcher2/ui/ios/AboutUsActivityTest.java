package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IdRes;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.Launcher;

import java.io.File;
import java.nio.file.Files;

import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	/**
	 * The rows sit in the first section container of the screen's list container; list position 0,
	 * 1, 2 is the row tapped below.
	 */
	private static ListView rows(AboutUsActivity screen) {
		ViewGroup sections = (ViewGroup) screen.findViewById(IdRes.listContainer);
		return ((IosLikeListContainer) sections.getChildAt(0)).getListView();
	}

	/**
	 * The share and market intents come wrapped in a chooser: asserts the wrapper's action, then
	 * returns the wrapped intent from EXTRA_INTENT.
	 */
	private static Intent chosen(Intent started) {
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		return (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void feedbackShareUpdateAndBuildInfo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The update check receives this file as its answer: "url" becomes the market link, and
		// "info" is the version text.
		File answer = new File(data.getRoot(), "update/check.json");
		answer.getParentFile().mkdirs();
		Files.write(answer.toPath(), "{\"url\":\"http://market.example/launcher\",\"info\":\"Version 2\"}".getBytes("UTF-8"));
		// Port 0 lets the system pick a free port; base_url in the "server" preferences then
		// points the app at it.
		StandInServer server = new StandInServer(0, data.getRoot()).start();
		app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("base_url", server.baseUrl()).commit();
		try {
			Robolectric.buildActivity(Launcher.class).setup();
			AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
			ListView rows = rows(screen);

			// performItemClick takes no row view here; only the position (0, 1, 2) and an equal id
			// are passed.
			rows.performItemClick(null, 0, 0);
			Intent feedback = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, feedback.getAction());
			assertEquals(app.getString(R.string.user_feedback_url), feedback.getDataString());

			rows.performItemClick(null, 1, 1);
			Intent share = chosen(shadowOf(screen).getNextStartedActivity());
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.application_name)));

			rows.performItemClick(null, 2, 2);
			// The update check answers asynchronously: poll up to 100 times at 20 ms for the
			// dialog, idling the main looper so the response is delivered.
			for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Clicking the dialog view with id 4097 must start a chooser whose data is the url
			// from the JSON answer.
			ShadowDialog.getLatestDialog().findViewById(4097).performClick();
			Intent market = chosen(shadowOf(screen).getNextStartedActivity());
			assertEquals("http://market.example/launcher", market.getDataString());

			View bottom = screen.findViewById(R.id.about_bottom_title);
			View bar = (View) bottom.getParent();
			// The fifth tap must not show the "Builder:" toast, and the sixth must; the null check
			// covers the case where no toast was shown at all.
			for (int i = 0; i < 5; i++) {
				bar.performClick();
			}
			assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().startsWith("Builder:"));
			bar.performClick();
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Builder:"));
		} finally {
			server.stop();
		}
	}

	/** Installs the French pack that the build makes from src/test/langpack (the host's part). */
	private static void installLanguagePack(Application app) throws Exception {
		// Registers the pack with the shadow package manager. Resources built from the pack APK
		// through AssetManager's hidden addAssetPath are then stored in
		// ShadowPackageManager.resources under the pack's package name, so that a lookup of that
		// package's resources returns them.
		String pack = "mobi.ralvoto.launcher.language.fr_FR";
		PackageInfo info = new PackageInfo();
		info.packageName = pack;
		shadowOf(app.getPackageManager()).installPackage(info);
		AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, new File("target/langpack.apk").getAbsolutePath());
		ShadowPackageManager.resources.put(pack, new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
	}

	/**
	 * The fr-rFR qualifier sets the locale, so the screen selects the French pack.
	 */
	@Test
	@Config(qualifiers = "fr-rFR")
	public void theScreensShowAnInstalledLanguagePack() throws Exception {
		installLanguagePack(RuntimeEnvironment.getApplication());
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The title and the first row's summary come from the pack.
		assertEquals("À propos", ((TextView) screen.findViewById(IdRes.primaryTitle)).getText().toString());
		assertEquals("Avis", ((SettingItem) rows(screen).getItemAtPosition(0)).getSummary());
		// Strings the pack lacks stay the app's own.
		assertEquals(screen.getString(R.string.about_share), ((SettingItem) rows(screen).getItemAtPosition(1)).getSummary());
	}
}
