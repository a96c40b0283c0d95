package cn.belrotor.launcher2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;

import java.util.List;

import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.launcher2.hub.NoticeItem;
import cn.belrotor.launcher2.hub.PushMsgActivity;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Told when notices were stored: over a running home screen the first unread notice pops up;
 * otherwise a notification of the newest unread notice opens the notice list (removed when none
 * is unread).
 */
public class NotesObserver extends ContentObserver {
    private static final int NOTIFICATION_ID = 0x6e6f;
    private static final String CHANNEL = "notices";

    private final Context context;

    public NotesObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List unread = new NoticeManager(context).getUnreadNotes(null);
        if (unread.isEmpty()) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        Launcher launcher = context.getApplicationContext() instanceof LauncherApplication
                ? ((LauncherApplication) context.getApplicationContext()).getLauncher() : null;
        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().post(new NoticePopupTask(launcher, unread));
            return;
        }
        NoticeItem first = (NoticeItem) unread.get(0);
        Intent open = new Intent(context, PushMsgActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.notice_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        b.setSmallIcon(R.drawable.icon).setContentTitle(first.getTitle()).setContentText(first.getDescription())
                .setNumber(unread.size()).setContentIntent(pi).setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, b.build());
    }
}
