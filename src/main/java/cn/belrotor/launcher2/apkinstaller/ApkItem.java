/*
 * Plain data holder for one app row: label, package, version code, icon, local file path and
 * installed flag, filled by ApkInstallActivity.loadApkInfo and LoadAppsTask and read by
 * AppListAdapter.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.graphics.drawable.Drawable;

import java.io.File;

public class ApkItem {
	String packageName;
	int versionCode;
	Drawable icon;
	String label;
	String summary;
	String filePath;
	boolean installed = false;


	public String getLabel() {
		return label;
	}
	
	/**
	 * Always null here, so AppListAdapter shows the version and size line for plain items.
	 */
	public String getSummary() {
		return null;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public boolean isInstalled() {
		return installed;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public long getFileSize() {
		// new File throws NullPointerException when filePath is null; a missing file gives a
		// length of 0.
		return new File(filePath).length();
	}
}
