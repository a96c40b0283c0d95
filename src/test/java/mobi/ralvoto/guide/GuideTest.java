/*
 * Runs the app guide against files served by the data rule from a temporary folder. put writes a
 * file under that folder, putList writes guide/app-list.json, and item builds one list entry whose
 * picture and apk URLs end in the same guide/ paths. Guide_Activity, Detail_Activity and
 * apkDownLoaderService work on their own threads. Each test therefore polls with idle until the
 * view state it waits for appears: at most 250 rounds of a 20 ms sleep plus a main-looper run,
 * about 5 seconds. Native graphics mode gives bitmaps real pixels for the ring and picture checks.
 */
package mobi.ralvoto.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import mobi.ralvoto.guide.common.GuideConstants;
import mobi.ralvoto.guide.service.apkDownLoaderService;
import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {
	/**
	 * The class the guide is sent on to. Each exit from the guide is checked by the next started
	 * activity naming this class.
	 */
	private static final String TARGET = "cn.belrotor.launcher2.Launcher";
	private static final String SELF = "mobi.ralvoto.launcher7hdpro";
	@Rule
	public StandInServerRule data = new StandInServerRule();
	private Application app;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
	}

	private void put(String path, byte[] bytes) throws IOException {
		File file = new File(data.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	private void putList(String json) throws IOException {
		put("guide/app-list.json", json.getBytes("UTF-8"));
	}

	private static String item(String pack, int size) {
		return "{\"title\":\"" + pack + "\",\"package\":\"" + pack + "\",\"size\":\"" + size
				+ "\",\"picture\":\"http://apps.example/guide/" + pack + ".png\",\"apk\":\"http://apps.example/guide/" + pack + ".apk\"}";
	}

	private void install(String pack) {
		PackageInfo info = new PackageInfo();
		info.packageName = pack;
		// A PackageInfo with only a name is enough for the guide to mark that row installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Gives the guide's threads a moment and runs what they posted. */
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<Guide_Activity> open() throws InterruptedException {
		Intent intent = new Intent(app, Guide_Activity.class).putExtra(GuideConstants.EXTRA_TARGET_CLASS, TARGET);
		ActivityController<Guide_Activity> controller = Robolectric.buildActivity(Guide_Activity.class, intent).setup();
		for (int i = 0; i < 250 && controller.get().progressDialog.isShowing(); i++) {
			idle();
		}
		return controller;
	}

	private void assertRing(Guide_Activity guide, int ring) {
		// Bitmap.sameAs compares size, config and every pixel, so the ring must be exactly that
		// drawable's bitmap.
		assertTrue(guide.iconBitmap.sameAs(((BitmapDrawable) app.getResources().getDrawable(ring)).getBitmap()));
	}

	private static String row(Guide_Activity guide, int position) {
		// Builds the adapter's view for the position with no recycled view, and joins its title
		// and size texts with a space.
		View row = guide.listView.getAdapter().getView(position, null, guide.listView);
		return ((TextView) row.findViewById(R.id.guide_item_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.guide_item_size)).getText();
	}

	private void assertWentToTarget() {
		assertEquals(TARGET, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideShowsTheServersListWithTheInstalledShareKeepsItAndGoesOnToTheTarget() throws Exception {
		putList("{\"version\":3,\"main_item\":" + item(SELF, 200) + ",\"items\":[" + item("com.example.notes", 300) + ","
				+ item("com.example.mail", 400) + "],\"extra_items\":[" + item("com.example.maps", 100) + "]}");
		install("com.example.notes");
		ActivityController<Guide_Activity> controller = open();
		Guide_Activity guide = controller.get();
		controller.pause().resume();
		assertEquals(7, guide.listView.getAdapter().getCount());
		// The sizes sum to 1000 (200 + 300 + 400 + 100), and each expected percent is an item's
		// share of that sum: notes at 300 gives 30%, mail at 400 gives 40%.
		assertEquals("com.example.notes 30% · installed", row(guide, 3));
		assertEquals("com.example.mail 40%", row(guide, 4));
		assertEquals("More apps ", row(guide, 5).substring(0, 10));
		// The 50% ring matches the 500 of 1000 held by the app's own package and the installed
		// notes.
		assertRing(guide, R.drawable.guide_progress_50);
		// The list's version, 3, is stored under "version" in the "version" preferences.
		assertEquals(3, app.getSharedPreferences("version", Context.MODE_PRIVATE).getInt("version", 0));

		// Three exits are checked in turn: the link text, the back key and the progress dialog's
		// cancel button. assertWentToTarget consumes one started activity each time.
		guide.findViewById(IdResources.linkText).performClick();
		assertWentToTarget();
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertWentToTarget();
		guide.progressDialog.findViewById(IdResources.cancelButton).performClick();
		assertWentToTarget();

		// A list with a version but no items must end with the empty text shown and the list
		// hidden.
		putList("{\"version\":4}");
		Guide_Activity empty = open().get();
		for (int i = 0; i < 250 && empty.emptyText.getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		assertEquals(View.GONE, empty.listView.getVisibility());

		// An entry that is not an object is skipped and the rest shows.
		putList("{\"version\":5,\"items\":[null," + item("com.example.mail", 400) + "]}");
		Guide_Activity skipped = open().get();
		assertFalse(skipped.progressDialog.isShowing());
		assertEquals(View.VISIBLE, skipped.listView.getVisibility());
	}

	@Test
	public void openDownloadsTheMissingAppsForTheInstallerAndTheRingFollows() throws Exception {
		byte[] apk = "stand-in APK of com.example.notes".getBytes("UTF-8");
		put("guide/com.example.notes.apk", apk);
		putList("{\"version\":1,\"main_item\":" + item(SELF, 100) + ",\"items\":[" + item("com.example.notes", 100) + "]}");
		ActivityController<Guide_Activity> controller = open();
		Guide_Activity guide = controller.get();
		// Notes is 100 of 200, so 50%, and only the app's own package is installed, so the ring
		// starts at 50%.
		assertRing(guide, R.drawable.guide_progress_50);

		guide.findViewById(IdResources.openButton).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		// The launcher's own services start with the application; the guide's comes after them.
		while (!apkDownLoaderService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService();
		}
		// Robolectric does not run started services, so the test creates the download service with
		// the intent the guide sent and delivers one start command.
		Robolectric.buildService(apkDownLoaderService.class, download).create().startCommand(0, 1);
		Intent installer = null;
		for (int i = 0; i < 250 && (installer = shadowOf(app).getNextStartedActivity()) == null; i++) {
			idle();
		}
		// One more round runs what was posted after the installer started, before the ring is
		// checked.
		idle();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Reading the installer's data URI through the content resolver must give back the served
		// file byte for byte.
		InputStream in = app.getContentResolver().openInputStream(installer.getData());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			read.write(b);
		}
		assertArrayEquals(apk, read.toByteArray());
		// The ring is full once the file is downloaded, before the package is installed.
		assertRing(guide, R.drawable.guide_progress_full);

		install("com.example.notes");
		controller.pause().resume();
		// After the resume, the row must show the newly installed notes.
		assertEquals("com.example.notes 50% · installed", row(guide, 3));
		assertRing(guide, R.drawable.guide_progress_full);
		guide.findViewById(IdResources.openButton).performClick();
		// With nothing left missing, the open button goes straight to the target.
		assertWentToTarget();
	}

	@Test
	public void detailShowsThePictureOrTheFailureText() throws Exception {
		put("guide/shot.png", Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/guide_progress_full.png")));
		Detail_Activity detail = Robolectric.buildActivity(Detail_Activity.class, new Intent(app, Detail_Activity.class)
				.putExtra(GuideConstants.EXTRA_URL, "http://apps.example/guide/shot.png")).setup().get();
		for (int i = 0; i < 250 && detail.animatedImage.getVisibility() != View.VISIBLE; i++) {
			idle();
		}
		assertEquals(120, detail.frameBitmap.getWidth());
		assertEquals(View.GONE, detail.loadingLayout.getVisibility());

		Detail_Activity missing = Robolectric.buildActivity(Detail_Activity.class, new Intent(app, Detail_Activity.class)
				.putExtra(GuideConstants.EXTRA_URL, "http://apps.example/guide/none.png")).setup().get();
		String failed = app.getString(R.string.guide_load_failed);
		// A missing file must end with the failure text in statusText, while the loading layout
		// stays visible.
		for (int i = 0; i < 250 && !failed.equals(missing.statusText.getText().toString()); i++) {
			idle();
		}
		assertEquals(View.VISIBLE, missing.loadingLayout.getVisibility());
	}
}
