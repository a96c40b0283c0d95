/*
 * Builds a download progress notification from a custom layout with a text view and a progress
 * bar. start must run before setProgress or updateProgress, because both write into the
 * contentView that start creates and notification is null until then. Tapping the notification
 * opens the activity class given to the constructor. cancel removes the notification posted under
 * id 19700.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mobi.ralvoto.launcher7hdpro.R;

public class InstallNotification {
    
    public NotificationManager notificationManager;
    public Notification notification;
    private Class activityClass;
    private Context context;
    
    public InstallNotification(Context context, Class activityClass) {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.activityClass = activityClass;
        this.context = context;
    }
    
    public void start() {
        notification = new Notification(R.drawable.icon, "Download", System.currentTimeMillis());
        RemoteViews content = new RemoteViews(context.getPackageName(),R.layout.notify_download_progress);
        notification.contentView = content;
        // FLAG_NO_CLEAR keeps the user from dismissing the notification with a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The last argument setProgress passes is true, so the bar starts indeterminate.
        // updateProgress switches it to a determinate bar, for example max 100 and progress 40.
        setProgress(100);
        Intent notificationIntent = new Intent(context, activityClass);
        // FLAG_UPDATE_CURRENT reuses any pending intent with request code 0 and updates its
        // extras. A mutability flag such as FLAG_IMMUTABLE is required when targeting recent
        // Android releases.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentItent;
    }
    
    public void setProgress(int size) {
        notification.contentView.setProgressBar(R.id.nf_progressbar, size, 0, true);
    }
    
    public void updateProgress(int max, int progress, String status) {
        notification.contentView.setTextViewText(R.id.nf_text, status);
        notification.contentView.setProgressBar(R.id.nf_progressbar, max, progress, false);
    }
    
    public void cancel() {
        notificationManager.cancel(19700);
    }
}
