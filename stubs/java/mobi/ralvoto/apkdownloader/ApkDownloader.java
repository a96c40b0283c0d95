/*
 * Stand-in for the maker's APK download module (mobi.ralvoto.apkdownloader), which is not served.
 * Downloads an APK to a path on its own thread (resuming a partial file) and reports to the
 * handler: 5 size and progress, 3 done (with the file name), 8 failed (open the URL in the
 * browser instead), 4 paused. Data keys as below.
 */
package mobi.ralvoto.apkdownloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import mobi.ralvoto.utils.ApkFileProvider;

public class ApkDownloader {
    public static final String MSG_DOWNLOAD_DATA_KEY_DATA = "MSG_DOWNLOAD_DATA_KEY_DATA";
    public static final String MSG_DOWNLOAD_DATA_KEY_PROCESS = "MSG_DOWNLOAD_DATA_KEY_PROCESS";
    public static final String MSG_DOWNLOAD_DATA_KEY_STATUS = "MSG_DOWNLOAD_DATA_KEY_STATUS";
    public static final String MSG_DOWNLOAD_DATA_FILENAME = "MSG_DOWNLOAD_DATA_FILENAME";
    public static final String MSG_DOWNLOAD_DATA_URL = "MSG_DOWNLOAD_DATA_URL";

    private final Context context;
    /** Running downloads by file path. */
    private final HashMap running = new HashMap();

    public ApkDownloader(Context context) {
        this.context = context;
    }

    public synchronized void startDownload(String url, String path, Handler handler) {
        if (running.containsKey(path)) {
            return;
        }
        ApkDownloadRunnable job = new ApkDownloadRunnable(this, url, path, handler);
        running.put(path, job);
        new Thread(job).start();
    }

    public synchronized void pauseDownload(String path) {
        ApkDownloadRunnable job = (ApkDownloadRunnable) running.remove(path);
        if (job != null) {
            job.stopped = true;
        }
    }

    synchronized void finished(ApkDownloadRunnable job) {
        if (running.get(job.path) == job) {
            running.remove(job.path);
        }
    }

    public synchronized void removeDownload(String url) {
        for (Iterator it = running.values().iterator(); it.hasNext();) {
            ApkDownloadRunnable job = (ApkDownloadRunnable) it.next();
            if (job.url.equals(url)) {
                job.stopped = true;
                it.remove();
            }
        }
    }

    /** Opens the system installer for the file; false when there is no file or no installer. */
    public boolean installApk(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(ApkFileProvider.share(context, file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void deleteApk(String path) {
        pauseDownload(path);
        new File(path).delete();
    }
}
