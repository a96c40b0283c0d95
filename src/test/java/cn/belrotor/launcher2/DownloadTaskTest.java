package cn.belrotor.launcher2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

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
public class DownloadTaskTest {
	/**
	 * Both the placeholder and the later installed app use this component, so the icon is found by
	 * it and the final tap launches it.
	 */
	private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");
	@Rule
	public StandInServerRule data = new StandInServerRule();
	private Application app;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Sleeps briefly so that background threads can post their work, then runs every due
	 * main-thread task.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's tasks one by one until the item shows the state and a progress of 1..100. */
	private static void runUntil(ItemInfo item, int state) throws InterruptedException {
		// Stops after at most 500 turns, or once the state matches and the subtype, which carries
		// the progress, lies in 1..100. An idle looper sleeps 5 ms so that worker threads can post
		// more tasks.
		for (int i = 0; i < 500 && !(item.getItemState() == state && item.getItemSubtype() > 0 && item.getItemSubtype() < 101); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	@Test
	public void placeholderDownloadsItsAppPausesAndResumesOnTapsAndBecomesTheApp() throws Exception {
		// 3,000,000 bytes with apk[1] set, so that a copy filled only with zeros would not match
		// it in the final compare.
		byte[] apk = new byte[3000000];
		apk[1] = 1;
		// Placed under the rule's root at apk/notes.apk, the path named by the placeholder's URL.
		File file = new File(data.getRoot(), "apk/notes.apk");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), apk);
		LauncherStart.installApp("com.example.mail", "Mail");
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		idle();

		// The data URL names the download, and the component names the app that the install will
		// provide.
		Intent placeholder = new Intent(Intent.ACTION_MAIN).setComponent(NOTES).setData(Uri.parse("http://apps.example/apk/notes.apk"));
		launcher.installShortcut(new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, placeholder)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Notes"), null, false, true);
		idle();
		AtomItemInfo item = null;
		View icon = null;
		for (int page = 0; page < launcher.getWorkspace().getScreenCount() && icon == null; page++) {
			CellLayout layout = launcher.getWorkspace().getScreen(page);
			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i).getTag() instanceof AtomItemInfo
						&& NOTES.equals(((AtomItemInfo) layout.getChildAt(i).getTag()).getIntent().getComponent())) {
					icon = layout.getChildAt(i);
					item = (AtomItemInfo) icon.getTag();
				}
			}
		}
		assertNotNull("the placeholder is on the desktop", icon);
		DownloadTask download = item.getDownloadTask();

		// Two taps leave the task paused; thirty idle rounds then confirm that it stays paused and
		// that the label shows the paused string.
		icon.performClick();
		icon.performClick();
		assertEquals(DownloadTask.STATE_PAUSED, download.getState());
		for (int i = 0; i < 30; i++) {
			idle();
		}
		assertEquals(DownloadTask.STATE_PAUSED, item.getItemState());
		assertEquals(app.getString(mobi.ralvoto.launcher7hdpro.R.string.appdownload_paused), ((BubbleTextView) icon).getRawText().toString());

		// A third tap resumes, and runUntil waits until the item shows loading with a progress in
		// 1..100.
		icon.performClick();
		runUntil(item, DownloadTask.STATE_LOADING);
		assertEquals(DownloadTask.STATE_LOADING, item.getItemState());
		assertTrue(item.getItemSubtype() > 0 && item.getItemSubtype() <= 100);
		// Waits up to 500 rounds for the finished download to start the installer activity.
		for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			idle();
		}
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Opens the installer's data URI through the content resolver, and the bytes read must
		// equal apk exactly.
		InputStream in = app.getContentResolver().openInputStream(installer.getData());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		for (int n; (n = in.read(buffer)) > 0;) {
			read.write(buffer, 0, n);
		}
		assertArrayEquals(apk, read.toByteArray());
		assertEquals(DownloadTask.STATE_INSTALL, download.getState());

		// Installing under the same component lets the desktop item become the real app, now
		// titled Notepad.
		LauncherStart.installApp(NOTES, "Notepad");
		// The device resolves an explicit intent by its component alone; Robolectric matches the data too.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(placeholder,
				app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(NOTES), 0));
		// The package-added broadcast moves the task from INSTALL to INSTALLED; the loop waits at
		// most 100 rounds for it.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES.getPackageName())));
		for (int i = 0; i < 100 && download.getState() != DownloadTask.STATE_INSTALLED; i++) {
			idle();
		}
		assertEquals(DownloadTask.STATE_INSTALLED, download.getState());
		icon.performClick();
		assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());
		LiveIconsTest.settle();
		assertEquals("Notepad", ((BubbleTextView) icon).getRawText().toString());
		// The icon must draw the same bitmap as Mail's, so it no longer shows as a placeholder.
		assertTrue(bitmap((BubbleTextView) icon).sameAs(bitmap(LiveIconsTest.icon(launcher, "Mail"))));

		// Destroying and restarting the launcher checks that the converted item was stored: it
		// comes back as Notepad with the same icon as Mail.
		controller.pause().stop().destroy();
		launcher = LauncherStart.startLauncher().get();
		LiveIconsTest.settle();
		assertTrue(bitmap(LiveIconsTest.icon(launcher, "Notepad")).sameAs(bitmap(LiveIconsTest.icon(launcher, "Mail"))));
	}

	private static Bitmap bitmap(BubbleTextView icon) {
		// Reads the bitmap that the icon draws, loading it first if it has none yet.
		return icon.getOrLoadBitmapDrawable().getBitmap();
	}
}
