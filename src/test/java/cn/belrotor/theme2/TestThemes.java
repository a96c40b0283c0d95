/*
 * Registers the blue theme in Robolectric's package manager for the theme tests. installTheme adds
 * the package through installPackage and gives it an activity that answers the first of
 * IconThemeManager.themeActions. It then maps the package name to Resources read from
 * target/theme.apk, so code that asks the package manager for that package's resources gets the
 * theme's.
 */
package cn.belrotor.theme2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;

import org.robolectric.shadows.ShadowPackageManager;

/** The host's part of the theme tests: installs packages in Robolectric's package manager. */
public final class TestThemes {
	/** The theme package the build makes from src/test/theme (target/theme.apk). */
	public static final String PACKAGE = "mobi.ralvoto.launcher.theme.blue";
	/**
	 * PACKAGE joined to a resource-style name: "mobi.ralvoto.launcher.theme.blue/ralvoto_theme".
	 */
	public static final String PATH = PACKAGE + "/ralvoto_theme";

	/** Installs the blue theme with its resources, answering the theme action with El_themeActivity. */
	public static void installTheme(Context context) throws Exception {
		installPackage(context, PACKAGE, "Blue", 3);
		ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".El_themeActivity");
		// The activity must exist before addIntentFilterForActivity, which fails for a component
		// the shadow does not know.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, new IntentFilter(IconThemeManager.themeActions[0]));
		AssetManager assets = AssetManager.class.newInstance();
		// The no-argument constructor and addAssetPath are hidden from the public SDK, hence
		// reflection. The path is relative to the working directory, so target/theme.apk must
		// already be built.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, new File("target/theme.apk").getAbsolutePath());
		Resources own = context.getResources();
		ShadowPackageManager.resources.put(PACKAGE, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
	}

	public static void installPackage(Context context, String packageName, String label, int versionCode) {
		// Only name, version, label and application info are set; versionName is "2.0" whatever
		// versionCode is passed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = "2.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
	}
}
