/*
 * A full-screen list of installable apps, gathered from APK files in a local folder and from a
 * remote JSON app list, with per-row install, download and cancel actions. onCreate builds the
 * list, attaches an AppListAdapter, and starts a LoadAppsTask that fills the shared apps list. Row
 * button clicks come back to onClick, which starts an AppDownloadTask or hands an APK file to the
 * system installer, and remembers the item in pendingApp. A package-added receiver feeds an
 * InstallHandler that uses pendingApp to mark that row installed.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.service.AppDownloadTask;
import cn.belrotor.launcher2.service.DownloadListener;
import cn.belrotor.launcher2.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.utils.ApkFileProvider;
import mobi.ralvoto.utils.ServerSettings;

public class ApkInstallActivity extends Activity implements OnClickListener {
	private LauncherApplication launcherApp;
	private ApkInstallReceiver receiver;
	private Handler handler;
	/**
	 * Category id from the "app_category" extra, or -1 when absent; LoadAppsTask passes it to
	 * RemoteConfig.parseAppList.
	 */
	private long category;
	ListView listView;
	private AppListAdapter adapter;
	private ArrayList apps = new ArrayList();
	ProgressBar progressBar;
	/**
	 * Last item whose install or download was started from a click; InstallHandler compares
	 * new-package broadcasts against it and clears it on a match.
	 */
	ApkItem pendingApp;

	// Reads label, package name and icon of an APK file that is not installed.
	static void loadApkInfo(PackageManager pm, ApkItem app, String apkPath){
		// Returns without touching the item when the archive cannot be parsed, so the item keeps
		// whatever fields it had.
		PackageInfo pkg = pm.getPackageArchiveInfo(apkPath, 0);
		if (pkg == null) {
			return;
		}
		ApplicationInfo info = pkg.applicationInfo;
		// The archive's resources can only be loaded once its source paths point at the file, so
		// loadLabel and loadIcon below depend on these two lines.
		info.sourceDir = apkPath;
		info.publicSourceDir = apkPath;
		
		String label;
		if (info.labelRes != 0) {
			label = info.loadLabel(pm).toString();
		} else {
			// Without a label resource the last package segment is used, e.g. "com.example.notes"
			// gives "notes".
			int index=info.packageName.lastIndexOf(".");
			label=info.packageName.substring(index+1);
		}
		
		app.setLabel(label);
		app.setPackageName(info.packageName);
		app.setFilePath(apkPath);
		
		if (info.icon != 0) {
			app.setIcon(info.loadIcon(pm));
		}
	}
	
	private void startDownload(AppInfo app) {
		if (app == null)
			return;
	
		// A new task per download; the item keeps it so onClick can cancel it and DownloadCallback
		// can check its status.
		app.loader = new AppDownloadTask(this);
		DownloadListener cb = new DownloadCallback(this, app);
		app.loader.setListener(cb);
		app.loader.execute(app.getUrl());
	}
	
	private void setupReceiver() {
		// The handler is created first because the receiver forwards broadcasts to it; a broadcast
		// that arrives before setHandler runs is dropped, since the receiver ignores messages
		// while its handler is null.
		handler = new InstallHandler(this);
		launcherApp = (LauncherApplication) getApplication();
		receiver = new ApkInstallReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
		receiver.setHandler(handler);
	}
	
	long getCategory() {
		return category;
	}
	
	public void installApk(ApkItem app){
		Uri uri;
		try {
			// The file is exposed through ApkFileProvider as a shareable URI, and the read grant
			// below lets the installer open it; on IOException nothing is launched.
			uri = ApkFileProvider.share(this, new File(app.getFilePath()));
		} catch (IOException e) {
			LogUtils.logDebug("ApkInstallerActivity", e.toString());
			return;
		}
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	ListView getListView() {
		return listView;
	}

	@Override
	public void onClick(View v) {
		// The adapter tags each install button with its row's ViewHolder, which is how the clicked
		// item is found.
		ViewHolder holder = (ViewHolder) v.getTag();
		try {
			ApkItem app = holder.app;
			// A checked AppInfo is one being downloaded, so the same button acts as cancel.
			if(app instanceof AppInfo && ((AppInfo)app).isChecked()) {
				AppInfo info = (AppInfo)app;
				info.loader.cancel(true);
			} else {
				// No local file yet: only remote items can be downloaded; a plain local item
				// without a path does nothing here.
				if (app.getFilePath() == null) {
					if (app instanceof AppInfo) {
						startDownload((AppInfo)app);
					}
				} else {
					installApk(app);
				}
				pendingApp = app;
			}
		} catch (Exception e) {
			LogUtils.logDebug("ApkInstallerActivity", e.toString());
			return;
		}
		LogUtils.logDebug("ApkInstallerActivity", "install: " + holder.app.toString());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apk_install_activity);
		setupReceiver();
		
		listView = (ListView)findViewById(R.id.app_list);
		Intent intent = getIntent();
		// Default -1 when the caller gives no category.
		category = intent.getLongExtra("app_category", -1L);
		String uriString = intent.getStringExtra("apps_path");
		// Folder scanned for local APK files when the "apps_path" extra is missing.
		uriString = uriString == null ? "file:///sdcard/Download/app" : uriString;
		String lang = getString(R.string.language);
		
		
		// The remote list file name carries the language string of the current resources.
		String listUrl = ServerSettings.resolve(this, "http://apps.example/download/apk-installer/apps-list-v1.0-"+lang+".json");
		String filterUrl = null;
		
		try {
			// Reads a string from this app's own manifest meta-data and splices it into the filter
			// file name below.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			filterUrl = info.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		System.out.println("UMENG_CHANNEL:" + filterUrl);
		filterUrl = ServerSettings.resolve(this, "http://apps.example/download/apk-installer/filter-v1.0-"+filterUrl+".json");
		adapter = new AppListAdapter(this, apps, this);
		listView.setAdapter(adapter);
		progressBar = (ProgressBar)findViewById(R.id.load_progress);	
		// Parameter order matters only for the order rows appear: local files first, then the
		// remote list.
		new LoadAppsTask(this, apps, filterUrl).execute(Uri.parse(uriString), Uri.parse(listUrl));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch(id) {
		// Id 1 gives an indeterminate, untitled progress dialog; any other id returns null.
		case 1:
			dialog = ProgressDialog.show(this, "",
                    "Loading. Please wait...", true);
			break;
		default:
			break;
		}
		return dialog;

	}
	
	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in setupReceiver.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
