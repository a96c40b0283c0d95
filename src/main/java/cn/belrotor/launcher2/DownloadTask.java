/*
 * Drives the download-and-install lifecycle of one placeholder item. The constructor derives the
 * download URL and target file name from the item's intent. performAction moves a small state
 * machine (waiting, loading, paused, install, installed) forward on each user action by calling
 * the APK downloader. Progress comes back as messages on a Handler, which DownloadMessageHandler
 * turns into updates of the shared state, progress and totalSize fields and into listener
 * callbacks. Every file operation uses the path downloadDir + package name + "-ralvoto.apk".
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;

import cn.belrotor.ioslikeui.ErrorPrompt;
import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.utils.ServerSettings;

public class DownloadTask {
	public static final String downloadDir = Environment
			.getExternalStorageDirectory() + "/download/";

	DownloadListener listener;
	ItemInfo itemInfo;

	static final int STATE_WAITING = 0;
	static final int STATE_LOADING = 1;
	static final int STATE_PAUSED = 2;
	public static final int STATE_INSTALL = 3;
	public static final int STATE_INSTALLED = 4;

	int state = STATE_WAITING;
	private String title;
	private String fileName = null;
	String downloadUrl;

	mobi.ralvoto.apkdownloader.ApkDownloader downloader = null;

	Context context;

	int totalSize;
	int progress;

	/**
	 * The Handler is created during field initialisation, so it binds to the looper of the thread
	 * that constructs the task, and downloader messages are delivered there. Constructing the task
	 * on a thread without a looper throws.
	 */
	private Handler handler = new Handler(new DownloadMessageHandler(this));

	public DownloadTask(Context context, ItemInfo itemInfo) {
		this.context = context;
		this.itemInfo = itemInfo;
		this.title = itemInfo.getTitle();
		// the placeholder's intent names the app to come and carries the address of its APK
		Intent intent = itemInfo.getIntent();
		this.downloadUrl = ServerSettings.resolve(context, intent.getDataString());
		// The package name doubles as the file stem, e.g. com.example.app becomes
		// download/com.example.app-ralvoto.apk under external storage.
		this.fileName = intent.getComponent().getPackageName();

		this.downloader = new mobi.ralvoto.apkdownloader.ApkDownloader(context);
		state = STATE_WAITING;
	}

	public int getState() {
		return state;
	}

	/**
	 * Pushes progress -1 and the current state at once, so a newly attached listener starts in
	 * step with the task.
	 */
	public void setListener(DownloadListener l) {
		this.listener = l;
		if (listener != null) {
			listener.onProgressChanged(itemInfo, -1);
			listener.onStateChanged(itemInfo,
					state);
		}
	}

	/**
	 * Maps the state to display text; STATE_INSTALLED yields null and any unlisted state falls
	 * back to the item title.
	 */
	public String getStatusText() {
		Resources res = context.getResources();
		String text;

		switch (state) {
		case STATE_WAITING:
			text = res.getString(R.string.appdownload_waiting);
			break;
		case STATE_LOADING:
			text = res.getString(R.string.appdownload_loading);
			break;
		case STATE_PAUSED:
			text = res.getString(R.string.appdownload_paused);
			break;
		case STATE_INSTALL:
			text = res.getString(R.string.appdownload_install);
			break;
		case STATE_INSTALLED:
			text = null;
			break;
		default:
			text = title;
		}
		return text;
	}

	/**
	 * Each call acts on the current state: waiting or paused starts or resumes the download,
	 * loading pauses it, and install tries the APK but starts a fresh download if installApk
	 * returns false. Any other state restarts the download. The listener then hears the new state.
	 */
	public void performAction() {
		try {
			switch (state) {
			case STATE_WAITING:
				downloader.startDownload(downloadUrl, downloadDir + fileName
						+ "-ralvoto.apk", handler);
				state = STATE_LOADING;
				break;
			case STATE_LOADING:
				downloader.pauseDownload(downloadDir + fileName
						+ "-ralvoto.apk");
				state = STATE_PAUSED;
				break;
			case STATE_PAUSED:
				downloader.startDownload(downloadUrl, downloadDir + fileName
						+ "-ralvoto.apk", handler);
				state = STATE_LOADING;
				break;
			case STATE_INSTALL:
				if (downloader.installApk(downloadDir +fileName
						+ "-ralvoto.apk")) {
					if (context instanceof Launcher) {
						((Launcher) context).closeOpenFolder();
					}
				} else {
					downloader.startDownload(downloadUrl, downloadDir + fileName
							+ "-ralvoto.apk", handler);
					state = STATE_LOADING;
				}
				break;
			default:
				downloader.startDownload(downloadUrl, downloadDir + fileName
						+ "-ralvoto.apk", handler);
				state = STATE_LOADING;
				break;
			}
			if (listener != null)
				listener.onStateChanged(itemInfo, state);
		} catch (Exception e) {
			ErrorPrompt.show(context);
			if (state != STATE_INSTALL) {
				state = STATE_PAUSED;
				if (listener != null) {
					listener.onStateChanged(itemInfo, state);
				}
			}
		}
	}

	/**
	 * Deleting the APK marks the task installed and resets progress to -1; on failure only the
	 * prompt shows and the state stays as it was.
	 */
	public void deleteFile() {
		try {
			downloader.deleteApk(downloadDir + fileName + "-ralvoto.apk");
			state = STATE_INSTALLED;
			if (listener != null) {
				listener.onStateChanged(itemInfo, state);
				listener.onProgressChanged(itemInfo, -1);
			}
		} catch (Exception e) {
			ErrorPrompt.show(context);
		}
	}
}
