/*
 * Tracks downloads by notification id and turns a percent value into an Android notification for
 * each one. A caller registers a task with addTask to get its id, hands over a Notification with
 * setNotification, and then calls updateNotification again and again. Values from 0 to 100 redraw
 * a custom progress layout. A value of 101 or more switches the notification to a finished
 * message, and -999 or less switches it to a failed one. All tasks share the one Notification
 * object that was last set.
 */
package cn.belrotor.theme.manager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.HashMap;

import cn.belrotor.theme.manager.LayoutIds;
import cn.belrotor.theme.manager.StringIds;
import cn.belrotor.theme.manager.ViewIds;

public class DownloadNotifier {
	private Context context;
	private NotificationManager notificationManager;
	/**
	 * Raw map from boxed Integer notification id to DownloadTask.
	 */
	private HashMap tasks;
	private PendingIntent contentIntent;
	private Notification notification;
	
	private DownloadNotifier(){
		
	}
	
	public DownloadNotifier(Context ctx){
		context = ctx;
		Intent intent = new Intent(context, ctx.getClass());		
		// PendingIntent.getService makes a tap on the progress or failure notification restart the
		// context's own class as a service, so ctx is expected to be a Service.
		contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		tasks = new HashMap();
	}
	
	/**
	 * Needs setNotification to have been called first. The layout is rebuilt on every call, and
	 * the bar's maximum of 100 makes progress a plain percent.
	 */
	private void updateProgress(int notificationID, String text, int progress){
		DownloadTask task = (DownloadTask)tasks.get(notificationID);
		if(task != null){
			notification.contentView = new RemoteViews(context.getPackageName(), LayoutIds.downloadNotification);
			notification.contentView.setImageViewResource(ViewIds.notificationIcon, task.id);
			notification.contentView.setTextViewText(ViewIds.notificationText, text);
			notification.contentView.setProgressBar(ViewIds.notificationProgress, 100, progress, false);
			notification.contentIntent = contentIntent;
			notificationManager.notify(notificationID, notification);
		}
	}
	
	private void showResult(int notificationID, String title, String text, boolean success){
		DownloadTask task = (DownloadTask)tasks.get(notificationID);
		if(task != null){
			PendingIntent pendIntent;
			if(success){
				Intent openIntent = new Intent(Intent.ACTION_VIEW);
				openIntent.setDataAndType(task.uri, "application/vnd.android.package-archive");
				pendIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
			}else{
				pendIntent = contentIntent;
			}
			// Dropping the custom layout lets setLatestEventInfo show the standard title and text.
			// On success a tap opens task.uri as an apk package.
			notification.contentView = null;
			notification.icon = task.id;
			notification.setLatestEventInfo(context, title, text, pendIntent);
			notificationManager.notify(notificationID, notification);
		}
	}
	
	public int addTask(final int resID, final String title, final String info, final Uri uri) {
		DownloadTask task = new DownloadTask(this, resID, title, info, uri);		
		// With an empty map the first task gets 101 and the next one 102.
		int notificationID = 1 + tasks.size() +100;
		
		tasks.put(notificationID, task);
		return notificationID;
		
	}
	
	public void removeTask(int notificationID){
		tasks.remove(notificationID);
		System.gc();
	}	
	
	public void setNotification(int notificationID, Notification notif){
		// Stores one Notification for all tasks, whatever id is passed in.
		notification = notif;
	}
	
	public boolean updateNotification(int notificationID, int percent){
		DownloadTask task = (DownloadTask)tasks.get(notificationID);
		if(task == null) return false;
		
		Resources resources = context.getResources();
		// Example: 101 shows the complete message and -999 the failed one. A value of 45 draws the
		// bar at 45 of 100, with the downloading text, the title and 45 joined with no separator.
		if(percent >= 101){
			showResult(notificationID, task.title, resources.getString(StringIds.downloadComplete), true);
		}else if(percent <= -999){
			showResult(notificationID, task.title, resources.getString(StringIds.downloadFailed), false);
		}else{
			updateProgress(notificationID, resources.getString(StringIds.downloading) + "" + task.title +"" + percent +"",
					percent);
		}
		
		return true;
	}

}
