/*
 * Loads launcher data in the background. It reads the favorites content provider into the model's
 * database helper, fills the folder cache with launcher activities, reconciles stored shortcuts
 * with installed apps, and posts bind runnables to the model's worker queue. run branches on
 * loadType: the visible, all, screen-first and screen-last modes each do a narrower job, while any
 * other value loads the workspace, falls back to apps only, and then blocks in waitForCallbacks
 * until finished or stopped is set. The volatile stopped flag is polled by the loading loops; stop
 * sets it under this object's monitor and notifies the waiter. getCallbacks guards each bind
 * runnable by comparing, under model.mLock, the model's current callbacks with those captured when
 * the work was scheduled.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.belrotor.launcher2.component.ComponentFilter;
import cn.belrotor.launcher2.ui.ios.ImageFileUtils;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.IntentUtils;
import mobi.ralvoto.launcher7hdpro.R;

class LoaderTask implements Runnable {
    /**
     * Shared model; its caches, database helper, callbacks and worker queue are all reached
     * through this field.
     */
    final LauncherModel model;

    /**
     * Returns the last-modified time in milliseconds of the app's source file, or 0 if reading it
     * throws. File.lastModified itself returns 0 for a missing file.
     */
    private long getApkModifiedTime(ResolveInfo r) {
        try {
            File file = new File(r.activityInfo.applicationInfo.sourceDir);
            if (file != null) {
                 return file.lastModified();
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Set to null at the end of run so the task does not keep the context alive while queued
     * runnables still reference the task.
     */
    private Context context;
    /**
     * Written by stop from another thread and read without a lock by the loading loops, so it must
     * be volatile.
     */
    private volatile boolean stopped;
    /**
     * In the default branch of run, true selects default thread priority for the load and false
     * selects background priority.
     */
    private boolean highPriority;
    /**
     * Compared against the LauncherModel mode constants to pick the branch of run.
     */
    private int loadType;
    /**
     * Set by initFlags for legacy themes. When set, loaded items whose component matches get their
     * icon reset through setItemIcon with null.
     */
    private boolean checkShortcuts, checkWidgets;
    
    /**
     * waitForCallbacks keeps waiting until this or stopped becomes true.
     */
    boolean finished;

    /**
     * highPriority keeps its default of false here, so the workspace load in run uses background
     * priority.
     */
    LoaderTask(LauncherModel model, Context context, int loadType) {
        this.model = model;
        this.context = context;
        this.loadType = loadType;
        // initFlags reads both context and model, so it must run after they are assigned.
        initFlags();
    }

    LoaderTask(LauncherModel model, Context context, boolean highPriority,
            int loadType) {
        this.model = model;
        this.context = context;
        this.highPriority = highPriority;
        this.loadType = loadType;
        initFlags();
    }
    
    
    /**
     * On the first load, fills the folder cache and sets mAppsLoaded only if the load was not
     * stopped, so an interrupted load is retried on the next call. Later calls only rebind the
     * cached list.
     */
    private void loadApps(Context context) {//load Applications
        if (!model.mAppsLoaded) {
            loadAllAppsByBatch();
            if (!stopped) {
                model.mAppsLoaded = true;
            }
        } else {
            bindAllAppsNow(context);
        }
        
    }
    
    /**
     * A shallow clone lets the inserts leave the cache list untouched. Freshly listed apps, sorted
     * by score, are inserted just before the first cached app scoring 50 or less, and the result
     * is posted for binding. Example: cached scores 90, 70, 40 give index 2, so new apps a and b
     * land at positions 2 and 3, ahead of the 40 entry. If no cached score is 50 or less, index
     * stays 0 and the new apps go to the front.
     */
    private void bindAllApps(Context context, boolean isforce) {
        ArrayList<AppInfo> apps = (ArrayList<AppInfo>) model.mFolderCache.apps.clone();
        ArrayList<AppInfo> newApps = ImageFileUtils.getAppList(context);
        AppSortUtils.sortByScore(newApps);
        
        int index = 0;
        for (AppInfo appInfo : apps) {
            if (appInfo.getScore() <= 50) {
                index = apps.indexOf(appInfo);
                break;
            }
        }
        
        for (AppInfo newInfo : newApps) {
            apps.add(index++, newInfo);
        }
        
        Runnable r = new BindAllAppsTask(this, apps, isforce);
        model.mWorker.post(r);
    }
    
    /**
     * An empty list returns before any lookup or post. Otherwise, for each app the first stored
     * item with the same component supplies the badge tag. For apps of type 4, that item's
     * system-shortcut flag is cleared. The workspace badge is updated even when nothing matched,
     * with a null tag, and a BindAppsTask with the current callbacks is posted last.
     */
    private void updateAppItems(ArrayList<AppInfo> originList) {
        if (originList.size() <= 0) {
            return;
        }
        
        List<ItemInfo> itemsList = model.mDbHelper.getAppInfos();
        Launcher launcher = LauncherModel.application.getLauncher();
        String tag = null;
        
        for (AppInfo info : originList) {
            // Reset for every app so a match from the previous app does not carry over as its tag.
            tag = null;
            for (ItemInfo item : itemsList) {
                ComponentName icomponent = item.getIntent().getComponent();
                // Items whose intent has no explicit component cannot match an app.
                if (icomponent == null) {
                    continue;
                }
               
                if (icomponent.equals(info.getComponentName())) {
                    tag = item.getTitle();
                    if (info.getType() == 4) {
                        item.setSystemShortcut(false);
                    }
                    break;
                }
            }
      
            if (launcher != null && launcher.getWorkspace() != null) {
                launcher.getWorkspace().updateBadge(tag, info.getComponentName().getPackageName());
            }
        }
        
        BindCallbacks base = model.mCallbacks.get();
        Runnable r = new BindAppsTask(this, base, originList);
        model.mWorker.post(r);
    }
    
    /**
     * reorder ResolveInfos list
     * @param data the apps whose order the ResolveInfos should follow
     * @param apps the ResolveInfos list we get from PackageManager
     */
    private void reorderResolveInfos(ArrayList<AppInfo> data, List<ResolveInfo> apps) {
        // Walks data in order. For position k, it finds the ResolveInfo with the same class and
        // package name and swaps it into slot k, so the leading entries of apps follow data's
        // order. Example: data [B, A] with apps [A, C, B]; k=0 swaps B into slot 0, giving [B, C,
        // A]; k=1 swaps A into slot 1, giving [B, A, C]. The walk stops once k reaches
        // apps.size(), and an app with no match leaves slot k unchanged.
        int index = -1;
        for (AppInfo info : data) {
            index++;
            if (index >= apps.size()) {
                break;
            }
            for (ResolveInfo resolveInfo : apps) {
                ComponentName infoComponentName = info.getComponentName();
                if (infoComponentName.getClassName().equals(resolveInfo.activityInfo.name) && infoComponentName.getPackageName().equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                    ResolveInfo moved = apps.get(index);
                    int resolveIndex = apps.indexOf(resolveInfo);
                    apps.set(index, resolveInfo);
                    apps.set(resolveIndex, moved);
                    break;
                }
            }
        }
    }

    /**
     * Queued behind every bind already posted, so the notifier runs after them on the worker
     * queue.
     */
    private void postAllAppsBind(boolean forceBind) {
        model.mWorker.post(new BindFlagNotifier(this, forceBind));
    }
    
    private void bindAllAppsNow(Context context) {
        bindAllApps(context, false);
    }
    
    /**
     * The local flag ends up true only for an Activity context while a theme was just applied, a
     * legacy theme is active, or themes and themed shortcuts are both enabled. Only then does the
     * helper ignore database icons.
     */
    private void initFlags() {
        boolean mHasLoadedShortcuts = false;
        
        if (context instanceof Activity) {
            if(LauncherModel.application.themeApplied ||
                    BitmapEffects.isLegacyTheme(context) || (LauncherApplication.isThemeEnabled() && LauncherModel.sShortcutDb.isShortcutEnabled(context))){
                // Ignore the icons stored in the database while a theme is in use
                mHasLoadedShortcuts = true;
            }
        }
        
        this.model.mDbHelper.setIgnoreDbIcons(mHasLoadedShortcuts);
        
        // Legacy themes below version 102 need their shortcuts and widgets checked again
        if(BitmapEffects.isLegacyTheme(context) && BitmapEffects.getThemeVersion(context) < 102){
            // This check applies to any context, not only Activities; the icon provider decides
            // whether shortcuts, widgets or both are checked again.
            if (LauncherApplication.getIconProvider().needsShortcutCheck()) {
                checkShortcuts = true;
            }
            
            if (LauncherApplication.getIconProvider().needsWidgetCheck()) {
                checkWidgets = true;
            }
        }
    }
    
    // Load the workspace
    private boolean loadWorkspace() {
        // Begin the loading process
        boolean isLoadingSynchronously = true;
        SystemClock.uptimeMillis();
        // A false result (no cursor, or no atom items) makes run fall back to loadApps. When the
        // load was stopped, the partly filled helper is cleared and true is returned, so run skips
        // that fallback.
        isLoadingSynchronously = loadDatabaseItems();
        if (!isLoadingSynchronously) {
            return false;
        } else if (stopped) {
            model.mDbHelper.clearAll();
            return true;
        }
        // Bind the system items
        model.mLoadingPaused = true;
        bindWorkspaceItems();
        // Bind the widgets, one at a time
        if (Launcher.layoutMode != 3) {
            // Shortcuts and widgets are queued for binding unless Launcher.layoutMode is 3.
            model.mWorker.post(new AddItemsTask(this));
        }
        loadAppsAndSort();
        
        return isLoadingSynchronously;
    }

    /**
     * Refills the folder cache, then reconciles stored items against it. Stale entries whose
     * package is still installed are classified, and update and new-app notifications are posted.
     */
    private void loadAppsAndSort() {
      
        loadAllAppsByBatch();
        // Holding the cache lock keeps the app list fixed while items are matched, badges updated
        // and notifiers built.
        synchronized (model.mFolderCache) {
            // Attempt to update any shortcuts that may have changed
            ArrayList<AppInfo> originAppsList = collectAndUpdateItems();

            // Only entries whose package is installed and is not a system package are touched.
            // Internal storage gives system app true, external storage gives false, and both get
            // type 4, which updateAppItems uses to clear the stored item's system-shortcut flag.
            if (context instanceof Activity && originAppsList.size() > 0) {
                List<ApplicationInfo> applications = PackageUtils.getInstalledApplications2(context);
                for (AppInfo info : originAppsList) {
                    String pkg = info.getComponentName().getPackageName();
                    //非系统软件
                    if (!LauncherModel.isSystemPackage(context, pkg)) {
                        for (ApplicationInfo app : applications) {
                            if (pkg.equals(app.packageName)) {
                                if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0) {
                                    // is external
                                    info.setSystemApp(false);
                                } else {
                                    info.setSystemApp(true);
                                }
                                info.setType(4);
                                break;
                            }
                        }
                    }
                }
            }

            updateAppItems(originAppsList);
            
            // show unregistered new apps
            addNewApps();
        }
    }
    
    /**
     * Lists installed apps again and keeps those whose intent matches no temp item, setting each
     * to type 1. They are posted in a single AppsAddedNotifier. Nothing happens outside an
     * Activity context or when every app already has an item.
     */
    private void addMissingApps() {
        if (context instanceof Activity) {
            ArrayList<AppInfo> newApps = new ArrayList<AppInfo>();
            ArrayList<AppInfo> installedApps = ImageFileUtils.getAppList(context);
            ArrayList<ItemInfo> items = model.mDbHelper.getTempItems();
            
            for (AppInfo installAppInfo : installedApps) {
                boolean existed = false;
                for (ItemInfo item : items) {
                    if (BitmapEffects.intentsMatch(item.getIntent(), installAppInfo.getIntent())) {
                        existed = true;
                        break;
                    }
                }
                // 既没出现在desktop 也没有在Folder中
                if (!existed) {
                    installAppInfo.setType(1);
                    newApps.add(installAppInfo);
                }
            }
            
            if (newApps.size() > 0) {
                BindCallbacks callbacks = model.mCallbacks.get();
                Runnable r = new AppsAddedNotifier(this, callbacks, newApps);
                model.mWorker.post(r);
            }
        }
    }
    
    /**
     * Cached apps still unhidden were not claimed by any stored item during collectAndUpdateItems.
     * Each one is set to type 1, its badge count is refreshed, and all are posted together in one
     * AppsUpdatedNotifier. addMissingApps then runs whether or not anything was posted.
     */
    private void addNewApps() {

        ArrayList<SortableItem> newApps = new ArrayList<SortableItem>();
        // Add the apps
        final int apps = model.mFolderCache.count();
        Launcher mLauncher = LauncherModel.application.getLauncher();
        for (int j = 0; j < apps; j++) {
            AppInfo eachApp = model.mFolderCache.getApp(j);
            if (!eachApp.isHidden()) {
                eachApp.setType(1);
                newApps.add(eachApp);
                if (mLauncher != null && mLauncher.getWorkspace() != null) {
                    mLauncher.getWorkspace().updateBadgeCount(eachApp.getTitle(), eachApp.getIntent().getComponent().getPackageName());
                }
            }
        }
        if (newApps.size() > 0) {
            BindCallbacks callbacks = model.mCallbacks.get();
            Runnable r = new AppsUpdatedNotifier(this, callbacks, newApps);
            model.mWorker.post(r);
        }
        
        addMissingApps();
    }
    
    /**
     * Reconciles stored atom items with the folder cache and returns placeholder AppInfos carrying
     * the components of items marked removed. Items without a component are left alone. Hidden
     * flags on cached apps are reset and then reused as a claimed marker during the pass.
     */
    private ArrayList<AppInfo> collectAndUpdateItems() {
        ArrayList<AppInfo> deleteItems = new ArrayList<AppInfo>();
        ArrayList<ItemInfo> atomItems = model.mDbHelper.getAtomItems();

        final int apps = model.mFolderCache.count();
        if (context instanceof Activity) {
            // For legacy themes, the items are sorted by position so that earlier items claim apps
            // first. A sort failure is only logged.
            if(BitmapEffects.isLegacyTheme(context)){
                model.mHasLoadedShortcuts = true;
                try{
                    Collections.sort(atomItems, new ItemPositionComparator(this));
                } catch (Exception e){
                    cn.belrotor.launcher2.util.LogUtils.logError("Launcher.Model", "======sort atom items error!!");
                }
            } else {
                model.mHasLoadedShortcuts = false;
            }
            // An applied theme forces mHasLoadedShortcuts to true whatever the legacy-theme check
            // decided.
            if(LauncherModel.application.themeApplied){
                model.mHasLoadedShortcuts = true;
            }
        }
        // Clear the hidden status for all apps
        for (int j = 0; j < apps; j++) {
            // Clears every claim left from an earlier pass before matching starts.
            AppInfo app = model.mFolderCache.getApp(j);
            app.setHidden(false);
        }
        
        //更新 Desktop内的ShortCut
        for (ItemInfo itemInfo : atomItems) {
            // Only items of a non-system package that claim an unclaimed cached app set this to
            // true. Every other item with a component, except ShortcutInfo items, is marked
            // removed.
            boolean hasFindIt = false;
            AtomItemInfo item = (AtomItemInfo) itemInfo;
            Intent intent = item.getIntent();
            ComponentName componentName = intent.getComponent();

            if (componentName != null) {
                // User-made shortcuts only copy the title of the first cached app with the same
                // component. They never claim an app and are never marked removed.
                if (item instanceof ShortcutInfo){
                    // 若是user创建的,不影响对系统内置App的更新
                    for (int j = 0; j < apps; j++) {
                        AppInfo app = model.mFolderCache.getApp(j);
                        if (componentName.equals(app.getComponentName())) {
                            item.setTitleAndSave(app.getTitle(), true);
                            break;
                        }
                    }
                    continue;
                } else { // 若是系统创建的
                    
                    //不是系统自带的然后去查找是否存在已安装的软件来判断与TempItem的同步
                    // Items of system packages are always removed
                    if (!LauncherModel.isSystemPackage(context, componentName.getPackageName())) {
                        // Items whose component belongs to a system package skip this search and
                        // are therefore always marked removed.
                        int j = 0;
                        for (; j < apps; ++j) {
                            AppInfo app = model.mFolderCache.getApp(j);
                            // Claimed apps are skipped, so each app pairs with at most one item.
                            // Example: two items for component X and one cached X; the first
                            // claims X, and the second finds nothing and is marked removed.
                            if (app.isHidden()) {
                                continue;
                            }
                            if (componentName.equals(app.getComponentName())) {
                                hasFindIt = true;
                                app.setHidden(true);
                                item.setSystemShortcut(app.isSystemApp());
                                item.setSortKey(app.getScore());
                                item.setTitleAndSave(app.getTitle(), true);
                                break;
                            }
                        }
                    }
                }

                // 若AppList中无该App
                if (!hasFindIt) {
                    // 更改数据库类型
                    cn.belrotor.launcher2.util.LogUtils.logDebug("Launcher.Model", "=======================remove================="
                            + item.getTitle());
                    // The stored item is flagged removed, and a fresh AppInfo holding a clone of
                    // its component is collected for the caller.
                    item.setRemoved(true);
                    AppInfo am = new AppInfo();
                    am.setComponentName(componentName.clone());
                    deleteItems.add(am);
                }
            }
        }

        // After a theme change, all folders are opened and a ThemeReloadTask is queued on the
        // database handler. The flag is then cleared so this happens only once.
        if (LauncherModel.application.themeApplied) {
            model.mDbHelper.openAllFolders();
            Runnable r = new ThemeReloadTask(this);
            LauncherModel.dbHandler.post(r);
            LauncherModel.application.themeApplied = false;
        }
        return deleteItems;
    }
    
    /**
     * Posts a LoaderWakeTask behind every bind already queued, then waits on this object's
     * monitor. The while loop re-checks finished and stopped after each wake-up, and interrupts
     * are swallowed. stop notifies this same monitor.
     */
    private void waitForCallbacks() {
        synchronized (this) {
            Runnable r = new LoaderWakeTask(this);
            
            model.mWorker.post(r);
            while (!stopped && !finished) {
                try {
                    this.wait();
                } catch (InterruptedException ex) {
                }
            }
        }
    }
    
    /**
     * Rebuilds the in-memory items from the favorites provider. Rows with a missing, unparsable or
     * excluded intent are skipped. Rows for system packages, rows that markCellOccupied rejects,
     * and rows the helper cannot build are also deleted from the provider afterwards. Returns
     * false when the query gives no cursor or no atom items remain, and true otherwise, including
     * a stopped load.
     */
    private boolean loadDatabaseItems() {

        ImageFileUtils.getAppList(context);
        ImageFileUtils.clearCache(context);
        
        model.mDbHelper.clearAll();
        Context ctx = context;
        
        final ContentResolver contentResolver = ctx.getContentResolver();

        PrefsHelper.getInstance(context).setDirty(false);

       
        final ArrayList<Long> tempItems = new ArrayList<Long>();

        Cursor c = contentResolver.query(FavoritesContract.CONTENT_URI, null, null, null, null);

        if (c == null) {
            return false;
        }
        // Occupied cells per page
        final Integer[][] occupied = new Integer[Launcher.pageCount][GridConfig.columnCount * GridConfig.rowCount];

        try {
            final int idIndex = c.getColumnIndexOrThrow("_id");
            final int intentIndex = c.getColumnIndexOrThrow("intent");
            final int titleIndex = c.getColumnIndexOrThrow("title");
            final int customTitleIndex = c.getColumnIndexOrThrow("customTitle");
            final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
            final int iconIndex = c.getColumnIndexOrThrow("icon");
            final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
            final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
            final int containerIndex = c.getColumnIndexOrThrow("container");
            final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
            final int appWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
            final int screenIndex = c.getColumnIndexOrThrow("screen");
            final int cellXIndex = c.getColumnIndexOrThrow("cellX");
            final int cellYIndex = c.getColumnIndexOrThrow("cellY");
            final int spanXIndex = c.getColumnIndexOrThrow("spanX");
            final int spanYIndex = c.getColumnIndexOrThrow("spanY");
            final int installTimeIndex = c.getColumnIndexOrThrow("installTime");
            final int orderIndex = c.getColumnIndexOrThrow("taskbarOrder");
            final int customIconPathIndex = c.getColumnIndexOrThrow("customIconPath");

            // These entries hold cursor column indexes, not row values. updateValues copies them
            // once and then gets the per-row fields, and the cursor is passed along with it to
            // addItemFromCursor.
            ContentValues values = new ContentValues();
            values.put("customTitle", customTitleIndex);
            values.put("iconType", iconTypeIndex);
            values.put("icon", iconIndex);
            values.put("iconPackage", iconPackageIndex);
            values.put("iconResource", iconResourceIndex);
            values.put("customIconPath", customIconPathIndex);
            values.put("appWidgetId", appWidgetIdIndex);
            values.put("spanX", spanXIndex);
            values.put("spanY", spanYIndex);
            values.put("cellY", cellYIndex);
            
            // Reused for every row. Each row overwrites _id, title, screen, itemType, container,
            // cellX, installTime and taskbarOrder, so none of these keys keeps a value from an
            // earlier row.
            final ContentValues updateValues = new ContentValues();
            updateValues.putAll(values);
            
            // Rows whose shortcut extra equals this class name are treated as widget shortcuts in
            // the page check below.
            String sysAppShortcut = LauncherAppWidgetInfo.class.getName();

            // The loop ends early once stop is called; rows read so far stay in the helper.
            while (!this.stopped && c.moveToNext()) {
                final String intentDescription = c.getString(intentIndex);
                final Intent intent;

                if (intentDescription != null) {
                    try {
                        intent = Intent.parseUri(intentDescription, 0);
                    } catch (URISyntaxException e) {
                        // Unparsable intent: skip the row
                        continue;
                    }
                } else {
                    // No intent: skip the row
                    continue;
                }

                // Excluded rows are skipped but kept in the provider.
                if (IntentUtils.isExcluded(context, intent)) {
                    continue;
                }

                ItemInfo item;
                    final long id = c.getLong(idIndex);
                    
                    //过滤系统App
                    ComponentName cName = intent.getComponent();
                    // Explicit components from system packages are queued for deletion instead of
                    // being loaded.
                    if (cName != null) {
                        final String packageName = cName.getPackageName();
                        if (packageName != null && LauncherModel.isSystemPackage(this.context, packageName)) {
                            tempItems.add(id);
                            continue;
                        }
                    }
                    final int screen = c.getInt(screenIndex);
                    // Skip widget shortcuts on pages that are not shown
                    if(sysAppShortcut.equals(intent.getStringExtra("mobi.ralvoto.launcher.shortcut"))){
                        // Widget shortcuts on pages that are not shown are skipped without
                        // deletion.
                        if ((!Launcher.shouldShowPage(screen))) {
                            continue;
                        }
                    }
                    
                    // Read with getInt and widened to long.
                    final long container = c.getInt(containerIndex);
                    final int cellX = c.getInt(cellXIndex);
                    
                    // Rows with a negative screen bypass the per-page occupancy grid. For the
                    // others, markCellOccupied checks and records the cell against the grid sized
                    // pageCount by columns times rows, and a rejected row is deleted.
                    if (screen >= 0) {
                        if (!model.markCellOccupied(occupied, container, screen, cellX)) {
                            tempItems.add(id);
                            continue;
                        }
                    }
                    
                    updateValues.put("_id", id);
                    updateValues.put("title", c.getString(titleIndex));
                    updateValues.put("screen", screen);
                    updateValues.put("itemType", c.getInt(itemTypeIndex));
                    updateValues.put("container", container);
                    updateValues.put("cellX", cellX);
                    updateValues.put("installTime", c.getLong(installTimeIndex));
                    updateValues.put("taskbarOrder", c.getLong(orderIndex));
                    // The helper builds the item from the intent, the cursor and the merged
                    // values; a null result queues the row for deletion.
                    item = model.mDbHelper.addItemFromCursor(intent, c, updateValues);
                    if (item == null) {
                        tempItems.add(id);
                        continue;
                    }
                    if (item instanceof AtomItemInfo) {
                        // It takes the design kept for its intent in the custom-icon table.
                        LauncherModel.sShortcutDb.addShortcut((AtomItemInfo) item);
                    }
                    // A shortcut match resets the icon and skips the widget check. With only
                    // checkWidgets set, a widget match resets the icon too.
                    if (this.checkShortcuts && ComponentFilter.matchesShortcut(item.getIntent().getComponent())) {
                        model.mDbHelper.setItemIcon((AtomItemInfo) item, null);
                        continue;
                    }
                    if (this.checkWidgets && ComponentFilter.matchesWidget(item.getIntent().getComponent())) {
                        model.mDbHelper.setItemIcon((AtomItemInfo) item, null);
                    }
                
            }
        } finally {
            if(c !=null){
                c.close();
            }
        }

        // A stopped load returns here without deletions or folder reconciliation, so loadWorkspace
        // can clear the helper.
        if (this.stopped) {
            return true;
        }

        // Delete the invalid items
        if (tempItems.size() > 0) {
            // Deletions go through one provider client. A failed delete is ignored and the rest
            // still run before the client is released.
            final ContentProviderClient client = contentResolver.acquireContentProviderClient(FavoritesContract.CONTENT_URI);
            
            for (long id : tempItems) {
                try {
                    client.delete(FavoritesContract.buildItemUri(id, false), null, null);
                } catch (RemoteException e) {
                }
            }
            client.release();
        }
        
        ArrayList<ItemInfo> atomItems = model.mDbHelper.getAtomItems();
        // Items stored in a folder (container: its slot id) go back into it.
        model.reconcileFolders(this.context, atomItems);
        // No atom items makes the method report failure, after folders were already reconciled.
        // Errors from updateMatchingShortcuts are printed and do not change the result.
        if (atomItems.size() > 0 ) {
            try {
                model.updateMatchingShortcuts(this.context, atomItems);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
        }else{
            return false;
        }
        return true;
    }

    // Load all folders, shortcuts, and widgets
    private void bindWorkspaceItems() {
        // bindSystemItems is called directly on this thread. A desktop refresh is then queued
        // ahead of page-sized batches, followed by an empty task, a forced all-apps notifier and a
        // timing task. With no callbacks, nothing is bound or posted.
        final long t = SystemClock.uptimeMillis();
        final BindCallbacks base = model.mCallbacks.get();
        if (base == null) {
            cn.belrotor.launcher2.util.LogUtils.logWarn("Launcher.Model", "LoaderTask running with no launcher");
            return;
        }        

        final ArrayList<ItemInfo> systemItems = model.mDbHelper.getSystemItems();
        base.bindSystemItems(systemItems);
        
        Runnable r = new FinishBindCallbacksTask(this, base);
        model.mWorker.post(r);
        
        final int size = systemItems.size();
        // Bind the system items in batches of one page
        int i = 0;
        // One batch per page. Example: a 4 by 5 grid gives 20, so 45 items become the batches
        // (0,20), (20,20) and (40,5).
        final int SECOND_SIZE = GridConfig.columnCount * GridConfig.rowCount;
        
        while (i < size) {
            final int indexStart = i;
            int count;
            if (i + SECOND_SIZE <= size) {
                count = SECOND_SIZE;
            } else {
                count = size - i;
            }
            Runnable r2 = new BindBatchTask(this, base, systemItems, indexStart, count);
            model.mWorker.post(r2);

            i += SECOND_SIZE;
        }
        
        Runnable emptyR = new EmptyTask(this);
        model.mWorker.post(emptyR);
        postAllAppsBind(true);

        Runnable r3 = new NoOpTimingTask(this, t);
        model.mWorker.post(r3);
    }
    
    /**
     * Loads the launcher activities into the folder cache in batches.
     */
    private void loadAllAppsByBatch() {
        // Without callbacks the cache is left untouched.
        if (model.mCallbacks.get() == null) {
            cn.belrotor.launcher2.util.LogUtils.logWarn("Launcher.Model", "LoaderTask running with no launcher (loadAllAppsByBatch)");
            return;
        }

        int mAllAppsListSize = Integer.MAX_VALUE;
        
        int batchSize = -1;
        List<ResolveInfo> resolveInfos = null;
        
        // The cache lock is held across every pass, including the sleeps between batches.
        synchronized (model.mFolderCache) {
            int i = 0;
            while (i < mAllAppsListSize && !stopped) {

                ResolveInfo resolveInfo = null;
                if (i == 0) {
                    model.mFolderCache.clearAll();
                    resolveInfos = PackageUtils.getSortedLauncherActivities(context);
                    if (resolveInfos == null){
                        return;
                    }

                    mAllAppsListSize = resolveInfos.size();
                    if (mAllAppsListSize == 0) {
                        return;
                    }
                    // An mBatchSize of 0 means a single pass over the whole list. Example:
                    // mBatchSize 3 with 7 non-system activities gives passes of 3, 3 and 1, with a
                    // sleep after the first two.
                    if (model.mBatchSize == 0) {
                        batchSize = mAllAppsListSize;
                    } else {
                        batchSize = model.mBatchSize;
                    }
                }
                // While loading is paused, resolveInfos are reordered to follow the cache's
                // current order before each pass.
                if (model.mLoadingPaused) {
                    reorderResolveInfos(model.mFolderCache.apps, resolveInfos);
                }

                int added = 0;
                // Only non-system packages count toward the batch size, so a pass can scan more
                // than batchSize entries. The cache is cleared only on the first pass, when i is
                // 0.
                for (; (i < mAllAppsListSize && added < batchSize); i++) {
                    resolveInfo = resolveInfos.get(i);
                    String packageName = resolveInfo.activityInfo.packageName;
                    boolean isNeedAdd = !LauncherModel.isSystemPackage(context, packageName);
                    if (isNeedAdd){
                        added++;
                        AppInfo add = new AppInfo(resolveInfo);
                        model.mFolderCache.addApp(add);
                        add.setUpdateTime(getApkModifiedTime(resolveInfo));
                    }
                }

                // Scores are applied and the cache sorted only after the last entry is scanned. A
                // stopped load leaves the cache partly filled and unsorted.
                if (i == mAllAppsListSize) {
                    new ApplicationScoreLoader(context, R.xml.desktop_icon_order).applyScores(model.mFolderCache.apps);
                    AppSortUtils.sortByScore(model.mFolderCache.apps);

                    if (!model.mLoadingPaused && LauncherModel.sFirstLoad) {
                        bindAllApps(context, true);
                    }
                }

                // No delay follows the final pass.
                if (model.mBatchLoadDelay > 0 && i < mAllAppsListSize) {
                    try {
                        Thread.sleep(model.mBatchLoadDelay);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
    
    BindCallbacks getCallbacks(BindCallbacks base) {
        // Runnables capture base when they are scheduled. Under model.mLock, this returns the
        // current callbacks only if the loader is not stopped and they are the same object as
        // base; otherwise it returns null. A null base with no current callbacks also yields null.
        BindCallbacks callbacks = null;
        synchronized (model.mLock) {
            if (stopped) {
                return null;
            }

            if (model.mCallbacks == null) {
                return null;
            }
            // Check if we have changed callbacks since we scheduled
            // the first bind runnable
            callbacks = model.mCallbacks.get();
            if (callbacks != base) {
                // The callbacks have changed, don't execute.
                return null;
            }
            if (callbacks == null) {
                cn.belrotor.launcher2.util.LogUtils.logWarn("Launcher.Model", "no mCallbacks");
                return null;
            }
            
        }
        return callbacks;
    }

    boolean isHighPriority() {
        return highPriority;
    }

    public void stop() {
        synchronized (this) {
            // The loading loops see the flag on their next check, and notify wakes a thread
            // waiting in waitForCallbacks.
            stopped = true;
            this.notify();
        }
    }

    @Override
    public void run() {
        // Captured once, so runnables posted later can detect a callbacks change.
        BindCallbacks base = model.mCallbacks.get();
        
        // Database rows are loaded only when the helper holds no atom items; a backup is then
        // exported and the backup directory restored.
        if (loadType == LauncherModel.MODE_LOAD_VISIBLE) {
            ArrayList<ItemInfo> items = model.mDbHelper.getAtomItems();
            if(items.size() <= 0){
                loadDatabaseItems();
            }
            ItemDataBackup.exportBackup(context, "ralvoto_launcher_backup");
            ItemDataBackup.restoreBackupDirectory(context);
        } else if (loadType == LauncherModel.MODE_LOAD_ALL) {
            // base is cast to Launcher, so this branch needs the callbacks to be a Launcher.
            // Message 20 is sent only with themes enabled, and message 19 after the save is
            // queued.
            if (base != null && LauncherApplication.isThemeEnabled()) {
                ((Launcher) base).getHandler().sendEmptyMessage(20);
            }
            ArrayList<ItemInfo> items = model.mDbHelper.getEnabledItems();
            ContentResolver cr = context.getContentResolver();
            // The save and the end log are queued in that order on the database handler, and only
            // when enabled items exist.
            if(items.size() > 0){
                Runnable saveR = new ItemSaveTask(this, items, cr);
                LauncherModel.dbHandler.post(saveR);
                
                Runnable restoreR = new RestoreEndLogTask(this);
                LauncherModel.dbHandler.post(restoreR);
            }
            if (base != null) {
                ((Launcher) base).getHandler().sendEmptyMessage(19);
            }
        } else if (loadType == LauncherModel.MODE_SCREEN_FIRST) {
            // Flushes the model and reloads the cache only if it is empty. It then queues a
            // desktop refresh, clears the workspace, rebinds all apps and pending packages, and
            // finally queues a non-forced all-apps notifier.
            if (base != null) {
                base.flushModel();
            }
            if(model.mFolderCache.count() <=0){
                loadAllAppsByBatch();
            }
           
            Runnable finishR = new FinishLoadRunnable(this, base);
            model.mWorker.post(finishR);
            
            LauncherModel.clearWorkspace(this.context, true);
            
            this.bindAllAppsNow(context);
            this.model.bindPendingPackages();
            
            postAllAppsBind(false);
        } else if (loadType == LauncherModel.MODE_SCREEN_LAST) {
            // This mode only restores the backup file and then runs the shared cleanup below.
            ItemDataBackup.restoreBackupFile();
        } else {
            // Priority is taken from highPriority under model.mLock: default when true, background
            // when false.
            synchronized (model.mLock) {
                // Set the priority back to that of the caller
                final int priority = highPriority ? android.os.Process.THREAD_PRIORITY_DEFAULT
                        : android.os.Process.THREAD_PRIORITY_BACKGROUND;
                android.os.Process.setThreadPriority(priority);
            }
            // When there is no cursor or no stored items, apps are loaded on their own and a
            // non-forced all-apps notifier is queued.
            if (!loadWorkspace()) {
                loadApps(context);
                postAllAppsBind(false);

            }

            if (!stopped) {
                // Lower the priority again, then wait until binding has finished
                synchronized (model.mLock) {
                    // Drops back to background priority before blocking until binding ends or stop
                    // is called.
                    if (highPriority) {
                        android.os.Process
                                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    }
                }
                waitForCallbacks();
            }
        }

        // Clear out this reference, otherwise we end up holding it
        // until all of the
        // callback runnables are done.
        context = null;
        // model.loaderTask is cleared only while it still points here, so a newer task that
        // replaced this one stays registered.
        synchronized (model.mLock) {
            // If we are still the last one to be scheduled, remove
            // ourselves.
            if (model.loaderTask == this) {
                model.loaderTask = null;
            }
        }

        // The collection runs from the worker queue after every runnable this load posted.
        if (stopped) {
            Runnable gcGb = new GcAfterStopTask(this);
            model.mWorker.post(gcGb);
        } else {
            Runnable gcr = new GcAfterLoadTask(this);
            model.mWorker.post(gcr);
        }
    }
}
