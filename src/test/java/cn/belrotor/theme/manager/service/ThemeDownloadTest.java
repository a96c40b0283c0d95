package cn.belrotor.theme.manager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubs.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {
	private static final String URL = "http://apps.example/themes/blue.apk";
	/**
	 * Prefix of HttpDownloader's intent extras: COMMAND, OUT_FILE_PATH and NOTIFY_MESSENGER are
	 * appended to it.
	 */
	private static final String EXTRA = "cn.belrotor.launcher2.service.HttpDownloader.";
	@Rule
	public StandInServerRule data = new StandInServerRule();
	private Application app;
	/**
	 * Created on the first download call and reused, so every download in a test runs through the
	 * same service instance.
	 */
	private HttpDownloader downloader;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Byte i is (i * seed + 1) truncated to 8 bits; for seed 7, byte 2 is 15. Different sizes and
	 * seeds give a changed file at the same path.
	 */
	private byte[] serve(int size, int seed) throws IOException {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * seed + 1);
		}
		File file = new File(data.getRoot(), "themes/blue.apk");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return bytes;
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A missing file reads as empty, so the polling comparisons don't throw before the download
	 * creates it.
	 */
	private static byte[] read(File file) throws IOException {
		return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	@Test
	public void downloadServiceShowsProgressAndOffersTheInstall() throws Exception {
		byte[] apk = serve(50000, 7);
		// DownloadService writes to external storage, which must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent start = new Intent(app, DownloadService.class).putExtra("url", URL).putExtra("name", "blue");
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		File target = new File(Environment.getExternalStorageDirectory(), "download/blue.apk");
		// Polls up to 250 times at 20 ms until the saved file matches; the extra 50 ms gives the
		// download thread time to post its last updates.
		for (int i = 0; i < 250 && !Arrays.equals(apk, read(target)); i++) {
			Thread.sleep(20);
		}
		assertArrayEquals(apk, read(target));
		Thread.sleep(50);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// runOneTask runs only the first queued main-thread task, which leaves the progress
		// notification; idle then runs the rest, which replace it with the finished one under the
		// same id.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Notification progress = shadowOf(notifications).getNotification(service.notificationId);
		assertNotNull(progress.contentView);
		assertTrue(shadowOf(progress.contentIntent).isServiceIntent());
		shadowOf(Looper.getMainLooper()).idle();
		Notification done = shadowOf(notifications).getNotification(service.notificationId);
		// The finished notification has no custom view; its intent views the saved file as an APK.
		assertNull(done.contentView);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(target), install.getData());
		assertTrue(shadowOf(service).isStoppedBySelf());

		// A tap on a notification starts the service with no download: it stops.
		Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
		// A second service instance, started with the progress notification's saved intent, has
		// nothing to download and stops itself.
		assertTrue(shadowOf(Robolectric.buildService(DownloadService.class, tap).create().startCommand(0, 2).get()).isStoppedBySelf());
	}

	/**
	 * Runs one HttpDownloader request with a Messenger on the main looper. Each reply is copied
	 * with Message.obtain because the framework recycles the original after handleMessage. The
	 * helper polls until the output file equals expected, then returns every reply.
	 */
	private List<Message> download(File out, byte[] expected) throws Exception {
		final List<Message> replies = new ArrayList<Message>();
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		if (downloader == null) {
			downloader = Robolectric.buildService(HttpDownloader.class).create().get();
		}
		downloader.onHandleIntent(new Intent(app, HttpDownloader.class).setData(Uri.parse(URL))
				.putExtra(EXTRA + "COMMAND", 0).putExtra(EXTRA + "OUT_FILE_PATH", out.getPath())
				.putExtra(EXTRA + "NOTIFY_MESSENGER", messenger));
		for (int i = 0; i < 250 && !Arrays.equals(expected, read(out)); i++) {
			idle();
		}
		Thread.sleep(50);
		idle();
		assertArrayEquals(expected, read(out));
		// The end is reported as 100%.
		assertEquals(100, replies.get(replies.size() - 1).arg2);
		return replies;
	}

	@Test
	public void httpDownloaderResumesAPartialFileAndStartsOverWhenTheFileChanged() throws Exception {
		byte[] apk = serve(20000, 3);
		File out = new File(data.newFolder("out"), "blue.apk");
		List<Message> replies = download(out, apk);
		// The first reply of this fresh download carries arg1 0.
		assertEquals(0, replies.get(0).arg1);

		// A partial file of the same version: only the rest is fetched (Range, If-Range).
		byte[] kept = new byte[20000];
		// kept holds zeros in bytes 0 to 9999 and the APK's bytes from 10000 on, but the file
		// holds only its zeroed first half. An end result equal to kept therefore proves that only
		// bytes 10000 to 19999 were fetched and the first half on disk was kept.
		System.arraycopy(apk, 10000, kept, 10000, 10000);
		Files.write(out.toPath(), Arrays.copyOf(kept, 10000));
		download(out, kept);

		// The server's file changed meanwhile (another ETag): the whole new file is fetched.
		byte[] newer = serve(30000, 5);
		// The same partial file as before, but the server now holds 30000 bytes made with seed 5;
		// the result must equal newer, so the partial bytes are thrown away.
		Files.write(out.toPath(), Arrays.copyOf(kept, 10000));
		download(out, newer);

		// A server that sends no ETag or Last-Modified: the file is fetched whole. 8193 bytes come
		// as 99% and then the last byte.
		byte[] plain = Arrays.copyOf(newer, 8193);
		// A loopback server on a free port; base_url in the "server" preferences is switched to it
		// for this last download only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new PlainServer(plain));
		server.start();
		app.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
				.putString("base_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		try {
			download(out, plain);
		} finally {
			server.stop(0);
		}
	}

	/** Answers every GET with the whole body and its length, and no other header. */
	static class PlainServer implements HttpHandler {
		final byte[] body;

		PlainServer(byte[] body) {
			this.body = body;
		}

		public void handle(HttpExchange exchange) throws IOException {
			// The content length is the only header set, so the download has no ETag or
			// Last-Modified to resume against.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}
	}
}
