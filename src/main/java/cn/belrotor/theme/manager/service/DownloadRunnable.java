/*
 * Streams the file on the calling thread and sends each new whole percentage through the service's
 * handler. A final status of 101 or -999 follows, which DownloadHandler treats as the end and
 * stops the service on. The partial file is deleted when the transfer throws.
 */
package cn.belrotor.theme.manager.service;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the service's url into its downloadFile and reports the percentage to its handler,
 * 101 when done and -999 on failure.
 */
class DownloadRunnable implements Runnable {
    private final DownloadService service;

    DownloadRunnable(DownloadService service) {
        this.service = service;
    }

    public void run() {
        int result = 101;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(mobi.ralvoto.utils.ServerSettings.resolve(service, service.url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // This is -1 when the server sends no length; then every percent is 0, so only one
            // progress message goes out before the final one.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(service.downloadFile);
            byte[] buf = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                // Example: 512,000 of 2,048,000 bytes gives 25. A message goes out only when this
                // value changes, so repeated reads within one percent send nothing.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    service.handler.obtainMessage(0, percent, 0).sendToTarget();
                }
            }
        } catch (Exception e) {
            result = -999;
            service.downloadFile.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // A failed close also marks the download as failed.
                result = -999;
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        service.handler.obtainMessage(0, result, 0).sendToTarget();
    }
}
