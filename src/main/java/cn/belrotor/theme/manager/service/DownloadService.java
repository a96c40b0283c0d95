/*
 * Android service that takes a download request as an intent with a "url" extra and an optional
 * "name". It prepares an apk path in a download folder on external storage, registers a progress
 * notification with DownloadNotifier, and runs the transfer on a new thread through
 * DownloadRunnable. The url, downloadFile, notificationId and notifier fields are package-private,
 * so code in the same package can reach them. onCreate builds the notifier and the timer that
 * onStartCommand and onDestroy then use.
 */
package cn.belrotor.theme.manager.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import cn.belrotor.theme.manager.DrawableIds;

public class DownloadService extends Service{
	private static final String TAG = "DownloadService";
	private Resources resources;
	int notificationId;
	Timer timer;
	TimerTask timerTask;
	File downloadFile;
	DownloadNotifier notifier;
	private Notification notification;
	private String storageDir = null;
	private String apkPath = null;
	String url = null;
	private String fileName = null;

	Handler handler = new DownloadHandler(this);

    // A failed mkdirs() is only logged; a SecurityException makes the storage unusable.
    private boolean createStorageDir() {
        boolean boReady = false;

        String sdCardState = Environment.getExternalStorageState();
        if (sdCardState != null && sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            boReady = true;

            File sdCard = Environment.getExternalStorageDirectory();
            // When no external directory object is returned, the fixed /sdcard/download path is
            // used instead.
            if (sdCard != null){
            		this.storageDir = sdCard.toString() +"/download";
            } else {
            		this.storageDir = "/sdcard/download";
            }

            File folder = new File(this.storageDir);
            boolean bo = (folder.exists());
            // An existing folder needs no mkdirs and counts as ready.
            if (bo) return boReady;

            try {
                bo = folder.mkdirs();
                if (!bo){
                    Log.e(TAG, "create folder " + this.storageDir + " failed");
                }
            } catch (SecurityException e) {
                Log.e(TAG, "create folder " + this.storageDir + " failed: " + e.toString());
                boReady = false;
            }
        }

        return boReady;
    }

    // Returns the apk path for the given name, or null if it would lie outside the storage folder.
    private String buildApkPath(String name) {
        File base = new File(this.storageDir);
        File target = new File(base, name + ".apk");
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator after basePath stops a sibling such as download2 from passing the
            // prefix test. Example: the name theme gives .../download/theme.apk and is accepted,
            // while ../theme resolves outside the folder and gives null.
            if (targetPath.startsWith(basePath + File.separator)) {
                return this.storageDir + "/" + name + ".apk";
            }
        } catch (IOException e) {
            Log.e(TAG, "resolve path for " + name + " failed: " + e.toString());
            return null;
        }
        Log.e(TAG, "invalid file name " + name);
        return null;
    }

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public void onCreate(){
		notifier = new DownloadNotifier(this);
		timer = new Timer();		
	}
	
	@Override
	public void onDestroy(){
		// timerTask may never have been set, hence the check. Removing the task drops its entry
		// from the notifier's map.
		if(timerTask != null)
			timerTask.cancel();
		timer.cancel();
		notifier.removeTask(notificationId);
		notifier = null;
	}

	@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			if(intent != null && intent.hasExtra("url")){
				url = intent.getStringExtra("url");
				fileName = intent.getStringExtra("name");
				if (fileName == null) 
					fileName = "Unkonw";			
			}else{
				// No download (a notification's tap): a running download stops the service when it ends.
				Log.e(TAG, "put URL error, stop download service");
				if (downloadFile == null)
					stopSelf();
				url = null;
				fileName = null;
			}
			
			// A request without a url leaves url null here, so nothing further starts.
			if(url != null){
				resources = getResources();
				//Prepare save apk file path 
		        if (createStorageDir()) {
		            this.apkPath = buildApkPath(fileName);
		        } else {
		            this.apkPath = null;
		        }

		        // If storage is not ready or the name is rejected, no file, notification or
		        // download thread is created for this request.
		        if (apkPath != null){
		                downloadFile = new File(apkPath);

		                notification = new Notification();                
		                // A second url request replaces downloadFile, notificationId and
		                // notification with the new download's values.
		                notificationId = notifier.addTask(DrawableIds.placeholderIcon, fileName, null, Uri.fromFile(downloadFile));
		                notifier.setNotification(notificationId, notification);

		                new Thread(new DownloadRunnable(this)).start();
		        }
			}
			return super.onStartCommand(intent, flags, startId);
		}
		
}
