/*
 * Runs the update check and reports back through the activity. It sends status codes for checking,
 * up to date and failure, or it stores the update's details and then messages the update handler.
 * It blocks on network I/O, so it must run off the UI thread.
 */
package cn.belrotor.launcher2.ui.ios;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.utils.ServerSettings;

/**
 * Asks the update server (string update_check_url, its host replaced as ServerSettings says, with
 * the client query appended) for a newer
 * version. The answer is JSON: "url" (market address, empty when up to date) and "info".
 */
class UpdateRunnable implements Runnable {
    final AboutUsActivity activity;

    UpdateRunnable(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendStatus(MessageCallback.STATUS_CHECKING);
        String server = ServerSettings.resolve(activity, activity.getString(R.string.update_check_url));
        // An empty resolved address counts as a failure, and no connection is attempted.
        if (server.length() == 0) {
            activity.sendStatus(MessageCallback.STATUS_FAILED);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server + "?" + activity.buildUpdateQuery()).openConnection();
            // Connecting and each read give up after 15 s, and the timeout ends in the failure
            // status.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            // A missing or empty url means no update, so the latest status is sent.
            String url = answer.optString("url", "");
            if (url.length() == 0) {
                activity.sendStatus(MessageCallback.STATUS_LATEST);
            } else {
                // info and marketUrl are written before the message is sent, so they are set when
                // the handler shows the dialog.
                activity.updateInfo = answer.optString("info", "");
                activity.marketUrl = url;
                activity.updateHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Any failure ends here as the failure status, whether a network error, an HTTP error
            // status or malformed JSON.
            activity.sendStatus(MessageCallback.STATUS_FAILED);
        } finally {
            // Disconnect runs on every path once a connection exists, including failures.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
