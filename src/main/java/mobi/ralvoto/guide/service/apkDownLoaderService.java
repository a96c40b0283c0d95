/*
 * IntentService worker: it handles each intent's items in order on its background thread,
 * downloading each APK to the ApkFileProvider folder as <package>.apk and then offering it to the
 * installer through a provider URI. Progress is read into the static guideActivity at every step
 * and drawn on that activity's UI thread by RingUpdate.
 */
package mobi.ralvoto.guide.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.guide.common.GuideConstants;
import mobi.ralvoto.guide.data.AppItem;
import mobi.ralvoto.utils.ApkFileProvider;
import mobi.ralvoto.utils.ServerSettings;

/**
 * Downloads the APK of each AppItem in EXTRA_ITEMS, one after the other, and asks the system
 * installer for it. While a download runs, the open guide's ring shows its progress.
 */
public class apkDownLoaderService extends IntentService {
	/** The open guide; Guide_Activity sets it. */
	public static Guide_Activity guideActivity;

	public apkDownLoaderService() {
		super("apkDownLoaderService");
	}

	protected void onHandleIntent(Intent intent) {
		ArrayList items = (ArrayList) intent.getSerializableExtra(GuideConstants.EXTRA_ITEMS);
		// A missing extra ends the loop at once; an IOException skips only that item's install,
		// and the loop goes on.
		for (int i = 0; items != null && i < items.size(); i++) {
			AppItem item = (AppItem) items.get(i);
			try {
				install(download(item));
			} catch (IOException e) {
				Log.w("apkDownLoaderService", "no APK for " + item.getPackageName(), e);
			}
		}
	}

	private File download(AppItem item) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.resolve(this, item.getApk())).openConnection();
		// The name depends only on the package, so a later download of the same app overwrites the
		// earlier file.
		File file = new File(ApkFileProvider.getFolder(this), item.getPackageName() + ".apk");
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long length = connection.getContentLength();
			long done = 0;
			int shown = -1;
			byte[] buffer = new byte[8192];
			try {
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					// percent is -1 when the server sends no length. For example, 3,000 of 12,000
					// bytes gives 25. Only a changed value reaches showProgress, so the ring is
					// redrawn once per whole percent, not once per buffer.
					int percent = length > 0 ? (int) (done * 100 / length) : -1;
					if (percent != shown) {
						shown = percent;
						showProgress(percent);
					}
				}
			} finally {
				in.close();
				out.close();
			}
		} finally {
			connection.disconnect();
		}
		return file;
	}

	private void showProgress(int percent) {
		// Read once into a local, so the test and the use below see the same activity even if the
		// field changes meanwhile.
		Guide_Activity activity = guideActivity;
		if (percent >= 0 && activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new RingUpdate(activity, percent));
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ApkFileProvider.getUri(this, apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}
}
