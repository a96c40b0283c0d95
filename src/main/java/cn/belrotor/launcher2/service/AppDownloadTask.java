/*
 * Runs one download on an AsyncTask and reports each stage to an optional listener. onPreExecute
 * calls onPrepare. doInBackground stores the URL, publishes -1, which reaches onStart, and then
 * publishes percentages, which reach onProgress, while it copies the stream into the file at
 * getFilePath. The returned 0 or 1 goes to onFinished, or onCancelled runs instead if the task was
 * cancelled. setListener has to be called before execute for onPrepare to be reported.
 */
package cn.belrotor.launcher2.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to getFilePath(url) and reports to its listener: progress in percent, then
 * result 0 (done) or 1 (failed), or cancelled. An unfinished file is deleted.
 */
public class AppDownloadTask extends AsyncTask<String, Integer, Integer> {
    /**
     * May be null; every callback checks it before use, so a task without a listener still
     * downloads silently.
     */
    private DownloadListener listener;
    /**
     * Set only when doInBackground starts, so it is still null while onPrepare runs.
     */
    private String url;

    public AppDownloadTask(Context context) {
        // the download needs no context
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Where a URL is stored: the Download/app folder of the external storage (the folder the APK
     * installer lists), under the URL's hash and its last path segment.
     */
    public static String getFilePath(String url) {
        if (url == null) {
            return null;
        }
        // Keeps the text after the last slash and drops any query. For example, a URL ending in
        // dir/app.apk?v=2 gives app.apk. The hex hash prefix keeps two URLs with the same file
        // name apart.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/app");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name).getAbsolutePath();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPrepare();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        url = params[0];
        // Negative values are a start marker that onProgressUpdate turns into onStart, not a
        // percentage.
        publishProgress(-1);
        File file = new File(getFilePath(url));
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            // The result is not checked; if the folder cannot be made, FileOutputStream throws and
            // the catch marks failure.
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // getContentLength returns -1 when the server sends no length; then the loop publishes
            // no percentages.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            // Cancellation is checked before each read, so a cancel takes effect within one
            // 8192-byte chunk; read returning -1 at end of stream ends the loop.
            while (!isCancelled() && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // done is a long so done * 100 cannot overflow on large files. For example,
                    // 4096 of 16384 bytes gives 25.
                    publishProgress((int) (done * 100 / total));
                }
            }
            // A cancel that stopped the loop counts as failure, so the partial file is deleted
            // below.
            ok = !isCancelled();
        } catch (Exception e) {
            ok = false;
        } finally {
            // A close that throws also marks failure, so the file written so far is deleted.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                ok = false;
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Removes a partial or failed file so getFilePath never points at an incomplete download.
        if (!ok) {
            file.delete();
        }
        return ok ? 0 : 1;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener == null) {
            return;
        }
        if (values[0] < 0) {
            listener.onStart(url);
        } else {
            listener.onProgress(url, values[0]);
        }
    }

    /**
     * AsyncTask calls this only for a task that was not cancelled; a cancelled task gets
     * onCancelled instead.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onFinished(url, result);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled(url);
        }
    }
}
