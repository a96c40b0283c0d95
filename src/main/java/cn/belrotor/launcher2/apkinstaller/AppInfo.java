/*
 * Catalogue entry for an app that can be downloaded, with fields filled in by
 * RemoteConfig.parseAppList from the remote JSON. getIcon returns the cached icon when one is set.
 * Otherwise it starts an asynchronous download, and IconLoadCallback later stores the decoded
 * bitmap in the inherited icon field, so a later call returns it.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.graphics.drawable.Drawable;

import java.util.concurrent.RejectedExecutionException;

import cn.belrotor.launcher2.service.AppDownloadTask;

public class AppInfo extends ApkItem {
    
    boolean checked;
    int state;
    long size;
    String url;
    String iconUrl;
    String summary2;
    
    AppDownloadTask loader;
    
    private void loadIcon(String url) {
        AppDownloadTask t = new AppDownloadTask(null);
        IconLoadCallback callback = new IconLoadCallback(this);
        t.setListener(callback);
        t.execute(new String[]{url});
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public Drawable getIcon() {
        Drawable drawable = null;
        if(this.icon!=null) {
            drawable = super.getIcon();
        } else {
            // While icon is unset, every call returns null and starts a new download. A
            // RejectedExecutionException thrown by execute is printed and swallowed.
            try {
                loadIcon(iconUrl);
            } catch(RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
    
    @Override
    public long getFileSize() {
        return size;
    }
    
    @Override
    public String getSummary() {
        return summary2;
    }
    
    public String getUrl() {
        return url;
    }
    
    public boolean isChecked() {
        return checked;
    }
    
    public int getState() {
        return state;
    }
}
