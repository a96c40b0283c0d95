/*
 * Background task that collects app rows for the activity. doInBackground scans each given URI:
 * file URIs for local APK archives, other URIs for a remote JSON app list that is cached in shared
 * preferences and filtered by a remote blacklist or whitelist. Each item is sent through
 * publishProgress to addApp on the UI thread, which appends only items not yet installed to the
 * shared apps list and refreshes the adapter. onPostExecute then hides the progress bar and closes
 * the activity when nothing was found.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.utils.ServerSettings;

class LoadAppsTask extends AsyncTask<Uri, ApkItem, Integer> {
	private ApkInstallActivity activity;
	ArrayList apps;
	private String listUrl;
	/**
	 * Static, so every task shares the first activity's preferences instance.
	 */
	private static SharedPreferences prefs;
	
	public LoadAppsTask(ApkInstallActivity activity, ArrayList apps, String listUrl) {
		this.activity = activity;
		this.apps = apps;
		this.listUrl = listUrl;
		if (prefs == null) {
			prefs = activity.getSharedPreferences("remote_appinfo", Activity.MODE_PRIVATE);
		}
	}
	
	protected Integer loadApps(Uri... params) {
		Integer count = 0;
		if (params != null) {
			PackageManager pm = activity.getPackageManager();
			List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
			// The filter comes from the URL given to the constructor; a null result skips
			// filtering.
			final Pair<Boolean, ArrayList<String>> result = RemoteConfig.parseBlacklist(listUrl);
			
			for (Uri uri : params) {
				if (uri.getScheme().equals("file")) {
					String path = uri.getPath();
					Map<String, String> apkFiles = ApkScanner.findApkFiles(new File(path));
					
					for(Entry<String, String> e : apkFiles.entrySet()) {
						String apk = e.getValue();
						PackageInfo pi = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
						
						if (pi != null) {
							ApkItem pkg = new ApkItem();
							ApkInstallActivity.loadApkInfo(pm, pkg, apk);
							pkg.setVersionCode(pi.versionCode);
							
							for(PackageInfo i : installedPackages) {
								// Marks the item installed if any installed package has the same
								// name; addApp then hides it.
								if (i.packageName.equals(pkg.getPackageName())) {
									pkg.setInstalled(true);
								}
							}
							
							publishProgress(pkg);
							// Counts every item found, installed or not, so a folder of only
							// installed apps still keeps the activity open.
							count++;
						}
					}
				} 
				else {
					String content = prefs.getString("remote_applist", null);
					// A fresh download is tried when nothing is cached or when not offline; if it
					// returns null the cached text, possibly null, is parsed instead.
					if (content == null || !RemoteConfig.isOffline()) {
						content = RemoteConfig.loadContent(uri.toString());
						
						if (content != null) {
							Editor editor = prefs.edit();
							editor.putString("remote_applist", content);
							editor.commit();
							// A successful download is stored and clears the offline flag.
							RemoteConfig.setOffline(false);
						}
					}
					
					
					List<AppInfo> dataSources = RemoteConfig.parseAppList(content, activity.getCategory());
					if (result != null) {
						Boolean isBlacklist = result.first;
						ArrayList<String> filter = result.second;
						
						Iterator iter = dataSources.iterator();
						// Blacklist mode drops listed packages; whitelist mode keeps only listed
						// ones, e.g. filter ["a.b"] keeps just "a.b".
						if(isBlacklist){
							while (iter.hasNext()){
								AppInfo pkg = (AppInfo)iter.next();
								if(filter.contains(pkg.getPackageName()))
									iter.remove();
							}
						}else{
							while (iter.hasNext()){
								AppInfo pkg = (AppInfo)iter.next();
								if(!filter.contains(pkg.getPackageName()))
									iter.remove();
							}
						}
					}
	
					for(AppInfo pkg: dataSources) {
						// Download and icon URLs go through the same ServerSettings.resolve step
						// as the list URLs.
						pkg.url = ServerSettings.resolve(activity, pkg.url);
						pkg.iconUrl = ServerSettings.resolve(activity, pkg.iconUrl);
						for(PackageInfo i : installedPackages) {
							if (i.packageName.equals(pkg.getPackageName())) {
								pkg.setInstalled(true);
							}
						}
						publishProgress(pkg);
						count++;
					}
				}
			}	
		}
		
		return count;
	}
	
	protected void showResult(Integer count) {
		activity.progressBar.setVisibility(View.INVISIBLE);
		// Zero means no item at all was found; the message distinguishes no network from a load
		// error before the activity closes.
		if (count.intValue() == 0) {
			String content;
			if (!RemoteConfig.isNetworkConnected(activity)){
				content = activity.getResources().getString(R.string.no_network_connect);
			}else{
				content = activity.getResources().getString(R.string.apkinstaller_load_error);
			}
			
			Toast toast = Toast.makeText(activity, content, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			activity.finish();
		}
	}
	
	protected void addApp(ApkItem... values) {
		ApkItem app = values[0];
		
		// Installed items are counted but never shown.
		if (app != null && !app.isInstalled()) {
			apps.add(app);
			final AppListAdapter adt = (AppListAdapter) activity.getListView().getAdapter();
			adt.notifyDataSetChanged();
		}
	}
	
	@Override
	protected Integer doInBackground(Uri... params) {
		return loadApps(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected void onProgressUpdate(ApkItem... values) {
		addApp(values);
	}
}
