/*
 * Keeps the launcher's in-memory application lists: launchable entries (apps), entries added since
 * the last clearNewApps (newApps), and entries taken out of service (unavailableApps).
 * updatePackage asks the package manager for a package's launcher activities, adds each one to
 * both newApps and apps without duplicating components, and retires the package's previously known
 * entry if its component no longer resolves. markRemoved retires every entry of a package, and
 * markUnavailable only tags and copies them. In both cases the shared ItemCache is told through
 * removeAppItem whenever an entry leaves apps. refreshAppFlags re-derives the system-app flag from
 * the package's resolved activities.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.belrotor.launcher2.itemcache.ItemCache;

/**
 * 维护应用程序列表的功能
 */
class AppListManager {
    private ItemCache listener;// 全局监视
    /**
     * Holds raw AppInfo objects, and getApp and count index into it; the capacity of 200 only
     * preallocates.
     */
    public ArrayList apps = new ArrayList(200); // 目前所有的应用程序列表,不包含不可用的应用。
    public ArrayList newApps = new ArrayList(200); // 最新增加的应用程序列表,不包含不可用的应用。
    /**
     * Entries arrive here tagged type 3 (removed) or type 4 (unavailable), with no duplicate
     * check, so marking a package unavailable twice adds its items twice.
     */
    public ArrayList unavailableApps = new ArrayList();// 不可用的应用，已经被删除了，或其它经过处理后将此应用移到这个变量去。
    public ArrayList otherApps = new ArrayList();
    
    public AppListManager(ItemCache listener) {
        this.listener = listener;
    }

    /**
     * 根据包名查找应用程序信息
     */
    private static AppInfo findByPackage(ArrayList apps, String packageName) {
        // Linear scan that returns the first entry whose component package matches, or null; a
        // package with several launcher activities still yields only one entry, and packageName
        // must be non-null.
        AppInfo applicationInfo = null;
        AppInfo applicationInfo2;
        int N;
        N = apps.size();
        for (int i=0; i<N; i++) {
            applicationInfo2 = (AppInfo) apps.get(i);
            if (packageName.equals(applicationInfo2.getComponentName().getPackageName())) {
                applicationInfo = applicationInfo2;
                break;
            }
        }
        return applicationInfo;
    }
    
    /**
     * 根据包名进行查询包中的启动类列表
     * @param context
     * @param pkg 如果为空表示查询所有
     */
    private static List queryActivities(Context context, String pkg, boolean onLauncher) {
        PackageManager manager = context.getPackageManager();
        
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // Without the launcher category any ACTION_MAIN activity matches; refreshAppFlags relies
        // on this wider query.
        if(onLauncher) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // A null pkg clears the package restriction, so every installed package is queried.
        intent.setPackage(pkg);

        List apps = manager.queryIntentActivities(intent, 0);
        
        // A null result becomes an empty list so callers can read size() without a check.
        return apps != null ? apps : new ArrayList();
    }
    
    /**
     * 查找指定的应用组件是否存在
     */
    private static boolean containsComponent(ArrayList apps, ComponentName comp)
    {
        // Matching is by ComponentName equality, and null slots are skipped.
        for (int i = 0; i < apps.size(); i++) {
            final AppInfo info = (AppInfo) apps.get(i);
            if (info == null) continue;
            if (info.getComponentName().equals(comp)) {
                return true;
            }
        }
        return false;
    }    
    
    /**
     * 根据位置返回应用程序
     * @param position
     */
    public AppInfo getApp(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..count()-1.
        return (AppInfo)apps.get(position);
    }
    
    /**
     * 清除新增应用列表
     */
    public void clearNewApps() {
        newApps.clear();
    }
    
    /**
     * 更新myapps中指定了包名的默认启动程序
     * 
     * @param context
     * @param pkg
     */
    public void updatePackage(Context context, String pkg) {
        //先更新原program程序信息
        AppInfo program = findByPackage(apps, pkg);
        
        final List matches = queryActivities(context, pkg, true);
        boolean found = false;
        
        final int count = matches.size();
        for (int i = 0; i < count; i++) {
            final ResolveInfo info = (ResolveInfo) matches.get(i);
            final AppInfo application = new AppInfo(info);
            
            try {
                // The update time is the APK's last-modified time; any exception, such as a
                // missing applicationInfo, leaves it at 0.
                File file = new File(info.activityInfo.applicationInfo.sourceDir);
                if(file != null) {
                    application.setUpdateTime(file.lastModified());
                } 
            }catch(Exception ex) {
                application.setUpdateTime(0L);
            }
            
            // Type 1 marks a present app, against 3 for removed and 4 for unavailable.
            application.setType(1);
            // Both adds skip components already listed, so when apps holds A and the package
            // resolves A and B, only B is appended and A keeps its old AppInfo.
            addNewApp(application);
            addApp(application);
            
            // found concerns only the single entry that findByPackage picked.
            if (program != null && application.getComponentName().equals(program.getComponentName())) {
                found = true;
            }
        }
        
        // Reached when that entry's component no longer resolves, including when the package has
        // no launcher activity at all.
        if (program != null && !found) {
            //在系统上不存在
            program.setType(3);
            unavailableApps.add(program);
            listener.removeAppItem(program.getIntent());
            apps.remove(program);//从原有列表删除
        }
    }
    
    /**
     * 增加一个应用程序
     * @param app
     */
    public void addApp(AppInfo app) {
        if (!containsComponent(apps, app.getComponentName())) {
            //加入系统
            apps.add(app);
        }
    }
    
    /**
     * 标志移除应用程序
     * @param packageName
     */
    public void markRemoved(String packageName) {
        List appList = apps;
        // Walking backwards keeps remove(i) from shifting the unvisited indices: with matches at 3
        // and 5, 5 is removed first and 3 stays valid.
        for (int i=appList.size()-1; i>=0; i--) {
            final AppInfo item = (AppInfo) appList.get(i);
            // Every entry's intent must carry a component, or getPackageName throws.
            if (packageName.equals(item.getIntent().getComponent().getPackageName())) {
                item.setType(3);
                unavailableApps.add(item);
  
                appList.remove(i);
                listener.removeAppItem(item.getIntent());
            }
        }
    }
    
    /**
     * 清除所有APP相关的数据信息
     */
    public void clearAll() {
        apps.clear();
        newApps.clear();
        unavailableApps.clear();
        otherApps.clear();
    }
    
    /**
     * 增加一个新的应用程序
     * @param app
     */
    public void addNewApp(AppInfo app) {
        if (!containsComponent(newApps, app.getComponentName())) {
            //加入系统
            newApps.add(app);
        }  
    }
    
    /**
     * 更新指定包的应用程序不可用
     * @param packageName
     */
    public void markUnavailable(String packageName) {
        List appList = this.apps;
        // Unlike markRemoved, the items stay in apps, so they are both listed and unavailable.
        for (int i=appList.size()-1; i>=0; i--) {
            final AppInfo item = (AppInfo) appList.get(i);
            if (packageName.equals(item.getIntent().getComponent().getPackageName())) {
                unavailableApps.add(item);
                item.setType(4);
            }
        }
    }
    
    /**
     * 刷新指定包名的程序状态数据
     * @param context
     * @param pkgName
     */
    public boolean refreshAppFlags(Context context, String pkgName) {
        List appList = this.apps;
        
        AppInfo appItem = null;
        // Scanning from the end picks the last matching entry in apps.
        for (int i=appList.size()-1; i>=0; i--) {
            AppInfo item = (AppInfo) appList.get(i);
            if (pkgName.equals(item.getIntent().getComponent().getPackageName())) {
                appItem = item;
                break;
            }
        }
        
        if(appItem != null) {
            List matches = queryActivities(context, pkgName, false);
            
            ComponentName component = appItem.getIntent().getComponent();
            int count = matches.size();
            if(count > 0) {
                for (int i = 0; i < count; i++) {
                    final ResolveInfo info = (ResolveInfo) matches.get(i);
                    // The first resolved activity from the entry's own package decides the flag.
                    if(!info.activityInfo.packageName.equals(component.getPackageName()))
                        continue;
                    
                    // An updated system app, with both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP
                    // set, ends up treated as non-system.
                    if((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        appItem.setSystemApp(true);
                        if((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
                            appItem.setSystemApp(false);
                        }
                    } else {
                        appItem.setSystemApp(false);
                    }
                    
                    return true;
                }
            }
        }
        
        // False when no entry has this package or no activity of it resolves.
        return false;
    }
    
    /**
     * 应用程序数量
     */
    public int count(){
        return apps.size();
    }
}
