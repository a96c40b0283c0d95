/*
 * Stand-in for the maker's APK download module (mobi.ralvoto.apkdownloader): one download of
 * ApkDownloader.
 */
package mobi.ralvoto.apkdownloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloadRunnable implements Runnable {
    final ApkDownloader owner;
    final String url;
    final String path;
    final Handler handler;
    volatile boolean stopped;

    ApkDownloadRunnable(ApkDownloader owner, String url, String path, Handler handler) {
        this.owner = owner;
        this.url = url;
        this.path = path;
        this.handler = handler;
    }

    private void send(int what, int total, int done) {
        Message m = handler.obtainMessage(what);
        Bundle b = new Bundle();
        b.putInt(ApkDownloader.MSG_DOWNLOAD_DATA_KEY_DATA, total);
        b.putInt(ApkDownloader.MSG_DOWNLOAD_DATA_KEY_PROCESS, done);
        b.putInt(ApkDownloader.MSG_DOWNLOAD_DATA_KEY_STATUS, what == 3 ? 0 : 1);
        b.putString(ApkDownloader.MSG_DOWNLOAD_DATA_FILENAME, path);
        b.putString(ApkDownloader.MSG_DOWNLOAD_DATA_URL, url);
        m.setData(b);
        handler.sendMessage(m);
    }

    public void run() {
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            long have = file.length();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            int total = (int) (have + conn.getContentLength());
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            byte[] buf = new byte[8192];
            int done = (int) have;
            int n;
            try {
                while (!stopped && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    send(5, total, done);
                }
            } finally {
                out.close();
                in.close();
            }
            send(stopped ? 4 : 3, total, done);
        } catch (Exception e) {
            send(8, 0, 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            owner.finished(this);
        }
    }
}
