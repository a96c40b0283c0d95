/*
 * Robolectric tests of the APK installer activity. It lists the APK files in the folder named by
 * its intent, followed by the remote apps of the requested category, read from JSON files under
 * StandInServerRule's root. Remote apps are dropped when the channel filter excludes them or when
 * the package is already installed. Install hands a content URI to the system installer, and a
 * remote app is downloaded first. While that download runs, the same button cancels it. The
 * helpers write the list and filter files, and open the activity, pumping the main looper until
 * its progress bar hides.
 */
package cn.belrotor.launcher2.apkinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallActivityTest {
	private static final String LIST = "download/apk-installer/apps-list-v1.0-en.json";
	private static final String FILTER = "download/apk-installer/filter-v1.0-default.json";
	@Rule
	public StandInServerRule data = new StandInServerRule();
	@Rule
	public TemporaryFolder apks = new TemporaryFolder();
	private Application app;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// the list is fetched anew, not taken from an earlier test's cache
		RemoteConfig.setOffline(true);
	}

	/**
	 * Creates any missing parent folders, so a nested path such as apk/<package>.apk can be
	 * written in a single call.
	 */
	private void put(String path, byte[] bytes) throws IOException {
		File file = new File(data.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/**
	 * The apk URL ends in apk/<package>.apk, the same path that the install test writes the remote
	 * bytes to, so a download of that app reads those bytes.
	 */
	private static String app(String name, String pack) {
		return "{\"name\":\"" + name + "\",\"package\":\"" + pack + "\",\"icon_url\":\"http://apps.example/icons/" + pack
				+ ".png\",\"url\":\"http://apps.example/apk/" + pack + ".apk\",\"summary\":\"" + name + " for you\",\"size\":2048}";
	}

	private void putList() throws IOException {
		// Category 1 (Tools) holds Notes, Mail and Clock, and category 2 (Games) holds Chess.
		put(LIST, ("[{\"category_id\":1,\"category_name\":\"Tools\",\"app_list\":[" + app("Notes", "com.example.notes") + ","
				+ app("Mail", "com.example.mail") + "," + app("Clock", "com.example.clock") + "]},"
				+ "{\"category_id\":2,\"category_name\":\"Games\",\"app_list\":[" + app("Chess", "com.example.chess") + "]}]")
				.getBytes("UTF-8"));
	}

	private void putFilter(boolean blacklist, String pack) throws IOException {
		// With is_blacklist true the listed package is hidden; with false only the listed package
		// is kept.
		put(FILTER, ("{\"is_blacklist\":" + blacklist + ",\"package_list\":[\"" + pack + "\"]}").getBytes("UTF-8"));
	}

	private static void idle() throws InterruptedException {
		// The short sleep gives background loading or download threads time to post their results
		// before the main looper runs them.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the installer by its intent, on the given APK folder and categories, and waits for its list. */
	private ApkInstallActivity open(long category) throws InterruptedException {
		Intent intent = new Intent(app, ApkInstallActivity.class).putExtra("apps_path", "file://" + apks.getRoot())
				.putExtra("app_category", category);
		ApkInstallActivity activity = Robolectric.buildActivity(ApkInstallActivity.class, intent).setup().get();
		// At most 250 rounds of at least 10 ms each, so a list that never loads ends the wait
		// after roughly 2.5 seconds instead of hanging.
		for (int i = 0; i < 250 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
			idle();
		}
		return activity;
	}

	private static View row(ApkInstallActivity activity, int position) {
		// With a null convertView the adapter builds a new row, so the texts reflect the app's
		// current state.
		return activity.listView.getAdapter().getView(position, null, activity.listView);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.app_name)).getText() + " | " + ((TextView) row.findViewById(R.id.app_ver)).getText()
				+ " | " + ((Button) row.findViewById(R.id.btn_install)).getText();
	}

	private static byte[] read(Application app, Uri uri) throws IOException {
		InputStream in = app.getContentResolver().openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1, so the whole stream is compared,
		// including its last byte.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	private void assertInstallerGets(byte[] apk) throws IOException {
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The APK is offered through a content URI, and its bytes are checked against the expected
		// file.
		assertEquals("content", installer.getData().getScheme());
		assertArrayEquals(apk, read(app, installer.getData()));
	}

	@Test
	public void listsTheLocalApksAndTheRemoteAppsOfTheCategoryThatTheChannelsListLets() throws Exception {
		Files.copy(new File("target/langpack.apk").toPath(), new File(apks.getRoot(), "pack.apk").toPath());
		putList();
		putFilter(true, "com.example.mail");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.clock";
		shadowOf(app.getPackageManager()).installPackage(installed);

		// Category 1: Mail is blacklisted and Clock is already installed, so only Notes stays,
		// after the local APK's row, for 2 rows.
		ApkInstallActivity activity = open(1);
		assertEquals(2, activity.listView.getAdapter().getCount());
		assertEquals("fr_FR | Version: 0 \t\tSize: 1 KB | Install", text(row(activity, 0)));
		assertEquals("Notes | Notes for you | Install", text(row(activity, 1)));

		putFilter(false, "com.example.chess");
		// With -1, Chess from category 2 appears, and the whitelist admits only Chess among the
		// remote apps, so again 2 rows.
		activity = open(-1);
		assertEquals(2, activity.listView.getAdapter().getCount());
		assertEquals("Chess | Chess for you | Install", text(row(activity, 1)));
	}

	@Test
	public void installAsksTheInstallerDownloadingFirstAndCancelStopsTheDownload() throws Exception {
		byte[] local = Files.readAllBytes(new File("target/langpack.apk").toPath());
		Files.write(new File(apks.getRoot(), "pack.apk").toPath(), local);
		byte[] remote = new byte[200000];
		remote[7] = 7;
		put("apk/com.example.notes.apk", remote);
		putList();
		// No listed app has this package, so Notes, Mail and Clock all stay, and row 1 is Notes.
		putFilter(true, "none");
		ApkInstallActivity activity = open(1);

		row(activity, 0).findViewById(R.id.btn_install).performClick();
		assertInstallerGets(local);

		row(activity, 1).findViewById(R.id.btn_install).performClick();
		AppInfo notes = (AppInfo) activity.pendingApp;
		// One task at a time, so the loop stops once Notes is checked, before the download can
		// finish and start the installer.
		for (int i = 0; i < 250 && !notes.isChecked(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("Cancel", ((Button) row(activity, 1).findViewById(R.id.btn_install)).getText().toString());
		row(activity, 1).findViewById(R.id.btn_install).performClick();
		// A second press cancels; the idle rounds give the stopped download time to settle before
		// the checks.
		for (int i = 0; i < 50; i++) {
			idle();
		}
		assertFalse(notes.isChecked());
		assertEquals("Notes | Notes for you | Install", text(row(activity, 1)));
		assertNull(shadowOf(app).getNextStartedActivity());

		row(activity, 1).findViewById(R.id.btn_install).performClick();
		// Waits until Notes is checked again and its state is above 0, the point at which the
		// assertions below expect the row's progress bar to be visible.
		for (int i = 0; i < 250 && !(notes.isChecked() && notes.getState() > 0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		ProgressBar progress = (ProgressBar) row(activity, 1).findViewById(R.id.progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(progress.getProgress() > 0);
		for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			idle();
		}
		assertInstallerGets(remote);

		// The package-added broadcast for Notes turns its row to Installed and disables the
		// button.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		idle();
		assertEquals("Notes | Notes for you | Installed", text(row(activity, 1)));
		assertFalse(row(activity, 1).findViewById(R.id.btn_install).isEnabled());
	}

	@Test
	public void withoutNetworkAndNothingToListItSaysSo() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, and nothing has been written under the server root, so there is
		// nothing to list; the activity shows a toast and finishes.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ApkInstallActivity activity = open(-1);
		assertEquals(app.getString(R.string.no_network_connect), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
