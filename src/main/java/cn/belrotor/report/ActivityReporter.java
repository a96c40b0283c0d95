package cn.belrotor.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Sends one first-run report ("shortcut" or "data", with the distribution channel) to the report
 * server's "activate" address. When the server accepts it, the handler gets MSG_REPORTED with the
 * report type as obj, so the flag of that report can be set.
 */
public class ActivityReporter extends AsyncTask<Void, Void, Boolean> {
    public static final int MSG_REPORTED = 1;

    private final Context context;
    private final Handler handler;
    private final String type;
    private final String channel;

    public ActivityReporter(Context context, Handler handler, String type, String channel) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = handler;
        this.type = type;
        this.channel = channel;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = DeviceInfo.buildUrl(context, "activate", new String[] { "type", type, "channelID", channel });
        return DeviceInfo.get(url) != null;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok && handler != null) {
            handler.obtainMessage(MSG_REPORTED, type).sendToTarget();
        }
    }
}
