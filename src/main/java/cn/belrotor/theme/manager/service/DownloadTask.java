/*
 * Holds one download's icon resource id, title, info text and target file Uri. DownloadNotifier
 * stores these under a notification id and reads the icon, title and uri.
 */
package cn.belrotor.theme.manager.service;

import android.app.Notification;
import android.net.Uri;

class DownloadTask {
	final DownloadNotifier owner;
	int id;
	Notification notification;
	String title, message;
	Uri uri;
	
	public DownloadTask(final DownloadNotifier parent, final int resID, final String text, final String info, final Uri downloadUrl){
		owner = parent;
		notification = new Notification();
		id = resID;
		title = text;
		message = info;
		uri = downloadUrl;
	}
}
