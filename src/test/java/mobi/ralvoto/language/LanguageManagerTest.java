/*
 * Checks LanguageManager.loadResources against the package manager. The first test registers a
 * French pack whose Resources are read from target/langpack.apk. It expects the pack's text for
 * dialog_ok and the app's own text for dialog_cancel. The second test expects null for US English,
 * simplified Chinese and German.
 */
package mobi.ralvoto.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.util.Locale;

import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
	private static final String PACK = "mobi.ralvoto.launcher.language.fr_FR";

	/** Installs the French pack that the build makes from src/test/langpack (the host's part). */
	private void installPack(Application app) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = PACK;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The no-argument AssetManager constructor and addAssetPath are hidden from the public
		// SDK, hence reflection. target/langpack.apk must exist when the test runs.
		AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, new File("target/langpack.apk").getAbsolutePath());
		// Robolectric's package manager hands out this Resources for the pack's package name. It
		// shares the app's display metrics and configuration.
		ShadowPackageManager.resources.put(PACK, new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
	}

	@Test
	public void packAnswersAndFallsBackToTheAppsOwnStrings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installPack(app);
		Resources resources = LanguageManager.getInstance().loadResources(Locale.FRANCE, app.getPackageManager(), app.getResources());
		assertEquals("D'accord", resources.getText(R.string.dialog_ok).toString());
		assertEquals(app.getString(R.string.dialog_cancel), resources.getText(R.string.dialog_cancel).toString());
	}

	@Test
	public void builtInLocalesAndMissingPacksGiveNull() {
		Application app = RuntimeEnvironment.getApplication();
		LanguageManager manager = LanguageManager.getInstance();
		assertNull(manager.loadResources(Locale.US, app.getPackageManager(), app.getResources()));
		assertNull(manager.loadResources(Locale.SIMPLIFIED_CHINESE, app.getPackageManager(), app.getResources()));
		// No pack is installed in this test, so Germany also gives null.
		assertNull(manager.loadResources(Locale.GERMANY, app.getPackageManager(), app.getResources()));
	}
}
