/*
 * Sets up the launcher process, but only when it runs as the active launcher package: theme icons,
 * the launcher model, broadcast receivers, a favorites observer, module loading and license
 * checking. The theme manager is kept in static fields so that static helpers such as decorateIcon
 * and isThemeEnabled can reach it, which means they need onCreate to have gone past its package
 * check. The icon-loading methods share one lock, and each pairs a bitmap lookup with
 * applyThemeIcon, which records or applies a theme icon source on the item. An Activity attaches
 * through bindLauncher, and onTerminate undoes the receiver and observer registrations.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import app.license.CheckStatusListener;
import app.license.ThemeCheckTask;
import cn.belrotor.fmquicksearch.QsbApplicationWrapper;
import cn.belrotor.lib.BitmapProcessor;
import cn.belrotor.lib.CrashHandler;
import cn.belrotor.lib.IconRule;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.util.BackupPaths;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.SharedPrefsHelper;
import cn.belrotor.report.ActivityReporter;
import cn.belrotor.theme.manager.util.ThemePrefs;
import cn.belrotor.theme2.ComponentKeys;
import cn.belrotor.theme2.IconThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.ralvoto.launchercommon.plugin.PluginHost;
import mobi.ralvoto.module.ModuleLoader;
import mobi.ralvoto.launcher7hdpro.R;

public class LauncherApplication extends QsbApplicationWrapper implements Thread.UncaughtExceptionHandler{
    Launcher launcher;
    public LauncherModel launcherModel;
    UDAlarmSubmitService alarmSubmitService;
    ModuleLoader loader;
    private final Object lock = new Object();
    private Handler handler = null;
    /**
     * Raw list of activities with no duplicates by equals, filled by registerActivity and finished
     * as a group by finishActivities.
     */
    private List activities = new ArrayList();
    private static BackupPaths utilHelper;
    private static IconThemeManager iconProvider;
    public static int mode = 0;
    /**
     * Set when the class loads, so getMode measures uptime from that moment and not from onCreate.
     */
    private static long startTime = SystemClock.uptimeMillis();
    public static boolean isDefaultTheme = true;
    public static String buildLogBuilder;
    public static String buildLogTime;
    /**
     * The Handler is created during field initialisation, so observer callbacks go to the looper
     * of the thread that constructs the application.
     */
    private final ContentObserver settingsObserver = new FavoritesObserver(this, new Handler());
    int retryCount = 0;
    public boolean themeApplied;
    public static String themePackage;
    public static String dynamicIconName;
    /** Dynamic icons draw only on theme backgrounds, with no built-in fallback. */
    public static boolean themeIconOnly = false;
    private FolderHost binder;
    final Handler mainHandler = new Handler();
    @Override
    public void onCreate() {
        super.onCreate();
        final String packageName = getPackageName();
        final String currentLauncherPackagename = BitmapEffects.getLauncherPackage(this);
        // In any other process the method returns early, leaving utilHelper, iconProvider and
        // launcherModel unset. The static icon helpers and the icon-loading methods need a full
        // onCreate before they can be used.
        if (!packageName.equals(currentLauncherPackagename)) {
            return;
        }

        buildLogBuilder = this.getString(R.string.auto_build_log_bulder);
        buildLogTime = this.getString(R.string.auto_build_log_time);
        activities = new ArrayList();
        utilHelper = BackupPaths.getInstance(this);
        StartupInitializer.init(this);
        setMode(0);
        CrashHandler.getInstance().init(this);
        LauncherPrefs.getInstance(this);
        // The theme manager must exist before loadTheme and isUsingDefaultTheme below, because
        // both read from it.
        iconProvider = new IconThemeManager(this, LauncherPrefs.themeDir);
        IconThemeManager.loadIconResIds(this.getResources(), R.array.ralvoto_theme_origion_icon);

        themeApplied = ThemePrefs.loadTheme(this, iconProvider, LauncherPrefs.getInstance(this).themeName);
        BitmapEffects.init(this);
        isDefaultTheme = iconProvider.isUsingDefaultTheme();
        // A null package for the default theme makes buildKey fall back to the bare prefix for the
        // icon table and the dynamic icon name.
        themePackage = isDefaultTheme ? null : iconProvider.getCurrentPackage();
        boolean needLoadIconTable = false;
        if (isThemeEnabled()) {
            String table = customIconKey(themePackage);
            SQLiteDatabase db = LauncherProvider.getDatabase();
            // If the provider has not opened its database yet, a helper opens a writable one so
            // the table can still be checked or created.
            if (db == null) db = new LauncherDatabaseHelper(this).getWritableDatabase();
            CustomIconColumns.setTableName(table);
            // The checks short-circuit. With the default theme no table check runs. Otherwise the
            // result is true if the table already exists, or else if initTable succeeds. The table
            // name is set beforehand so the column helpers point at this theme's table.
            needLoadIconTable = isDefaultTheme || LauncherProvider.checkTable(db, table) || LauncherProvider.initTable(db, table);
        }
        // For example, theme "com.a.b" gives "ralvoto_dynamic_icon_com.a.b", and no theme gives
        // "ralvoto_dynamic_icon".
        dynamicIconName = buildKey("ralvoto_dynamic_icon", themePackage);

        // FolderHost is told whether the per-theme custom icon table can be loaded. The value
        // stays false when the theme is not enabled.
        binder = new FolderHost(this, needLoadIconTable);
        launcherModel = new LauncherModel(this, binder);
        PluginHost pluginHost = new PluginHost(this);
        launcherModel.setPluginHost(pluginHost);
        PluginMessenger.start(pluginHost);
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // With a data scheme set, this filter only matches intents that carry package data.
        // Connectivity broadcasts have no data, so they reach the model through the second filter,
        // which has no scheme.
        packageFilter.addDataScheme("package");
        this.registerReceiver(launcherModel, packageFilter);

        final IntentFilter appsAvailabilityFilter = new IntentFilter();
        appsAvailabilityFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        appsAvailabilityFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        appsAvailabilityFilter.addAction(Intent.ACTION_DATE_CHANGED);
        appsAvailabilityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appsAvailabilityFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // The same receiver is registered under two filters. The single unregisterReceiver in
        // onTerminate removes both.
        this.registerReceiver(launcherModel, appsAvailabilityFilter);

        final ContentResolver cr = getContentResolver();
        cr.registerContentObserver(FavoritesContract.CONTENT_URI, true, settingsObserver);

        this.initModule();

        // This call creates the handler, so the license check below is normally posted with a 10 s
        // delay instead of running right away.
        checkInitialUpdates();
        if (!ThemeCheckTask.isChecked(getApplicationContext())) {
            if (handler != null) handler.postDelayed(new LicenseInitTask(this), 10000);
            else initLicense();
        }
        startService(new Intent(this, LauncherService.class));
    }

    private static String customIconKey(String theme) {
        // A theme id "package/entry" would split the table's content URI at the slash.
        return buildKey("customicon", theme != null ? theme.replace('/', '_') : null);
    }

    /**
     * A null or empty suffix returns the prefix unchanged. For example, customIconKey("a/b")
     * becomes "customicon" plus "_" plus "a_b", giving "customicon_a_b".
     */
    private static String buildKey(String prefix, String subFix) {
        return subFix == null || subFix.length() < 1 ? prefix : prefix + "_" + subFix;
    }

    public static Bitmap decorateIcon(Bitmap src, IconRule search) {
        // There are three cases. The default theme processes the bitmap with the given rule and no
        // theme rule. A theme with an icon mask processes it with both rules. Any other theme
        // returns the source bitmap untouched.
        return isDefaultTheme ? BitmapProcessor.getInstance().process(src, null, search) : iconProvider.usesIconMask() ? BitmapProcessor.getInstance().process(src, search, iconProvider.getThemeRule()) : src;
    }

    private ThemeCheckTask licenseChecker = null;

    /**
     * Passed to the license checker in initLicense every time that method starts a check.
     */
    private final CheckStatusListener licenseCallback = new LicenseStatusCallback(this);

    public static void setMode(int newMode) {
        mode = newMode;
    }

    private void applyThemeIcon(AtomItemInfo info, ComponentName componentName) {
        final IconRule search = IconRule.peek();
        String key = null;
        if (info != null) {
            if (componentName == null) componentName = info.getIntent().getComponent();
            key = ComponentKeys.toKey(componentName);
            if (!isThemeEnabled()) {
                info.setIconSource(key != null ? "theme://" + key : null);
            } else if (info.getIconSource() == null) {
                if (search != null || key != null) {
                    info.applyIcon(this, search, key != null ? "theme://" + key : null);
                }
            }
        }
    }

    public static int getMode() {
        // Mode 2 changes to 3 once more than 300000 ms (5 × 60 × 1000) of uptime have passed since
        // the class loaded. Any other mode is returned unchanged.
        if (mode == 2 && elapsedSinceStart() > 5 * 60 * 1000)
            setMode(3);
        return mode;
    }

    public static BackupPaths getUtilHelper() {
        return utilHelper;
    }

    public static IconThemeManager getIconProvider() {
        return iconProvider;
    }

    public static boolean isThemeEnabled() {
        return iconProvider.usesIconMask();
    }

    private static long elapsedSinceStart() {
        return SystemClock.uptimeMillis() - startTime;
    }

    void checkInitialUpdates() {
        this.initHandler();

        final String channel = UsageCollector.getChannel(this);
        // The preference flags control the startup reports. If the shortcut report has not been
        // done, a reporter runs and the loader is not scheduled here. If it has been done, module
        // loading is scheduled.
        if (!SharedPrefsHelper.getInstance(LauncherApplication.this).getBoolean("IMHInitialUpdated", false)) {
            new ActivityReporter(this, handler, "shortcut", channel).execute();
        } else {
            scheduleLoaderStart();
        }
        if (!SharedPrefsHelper.getInstance(LauncherApplication.this).getBoolean("UAInitialUpdated", false)) {
            new ActivityReporter(this, handler, "data", channel).execute();
        }
    }

    private void initHandler() {
        // Must run before the reporters and the scheduled tasks, because they receive or use this
        // handler.
        handler = new UpdateHandler(this, new UpdateCallback(this));
    }

    public Bitmap loadIcon(int type, AtomItemInfo itemInfo) {
        // The lock serialises access to the shared theme manager and the changes applyThemeIcon
        // makes to items. Every icon-loading method here takes the same lock.
        synchronized (lock) {
            final Bitmap bitmap = iconProvider.getIconByIndex(type);
            applyThemeIcon(itemInfo, null);
            return bitmap;
        }
    }

    public Bitmap loadIconForComponent(int type, AtomItemInfo itemInfo, ComponentName componentName) {
        synchronized (lock) {
            final Bitmap bitmap = iconProvider.getIconOrDefault(type);
            applyThemeIcon(itemInfo, componentName);
            return bitmap;
        }
    }

    public Bitmap loadIconForName(ComponentName componentName, AtomItemInfo itemInfo) {
        synchronized (lock) {
            final Bitmap bitmap = iconProvider.getIcon(componentName);
            applyThemeIcon(itemInfo, componentName);
            return bitmap;
        }
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h, AtomItemInfo itemInfo) {
        // A null bitmap returns null before the lock is taken, and then applyThemeIcon is not
        // called for the item.
        if (bitmap == null) return null;
        synchronized (lock) {
            final Bitmap bmp = iconProvider.getScaledBitmap(bitmap, w, h);
            applyThemeIcon(itemInfo, null);
            return bmp;
        }
    }

    public Bitmap drawableToBitmap(Drawable drawable, int w, int h, AtomItemInfo itemInfo) {
        if (drawable == null) return null;
        synchronized (lock) {
            final Bitmap bitmap = iconProvider.getScaledDrawable(drawable, w, h);
            applyThemeIcon(itemInfo, null);
            return bitmap;
        }
    }

    /**
     * Points the model's callbacks and launcher reference at the new activity and gives the model
     * back to it.
     */
    LauncherModel bindLauncher(Launcher launcher_) {
        this.launcher = launcher_;
        launcherModel.setCallbacks(launcher_);
        launcherModel.setLauncher(launcher_);
        return launcherModel;
    }

    public void registerActivity(Activity cls) {
        // A linear scan by equals keeps each activity at most once. An empty list simply takes the
        // first entry.
        if (activities != null && activities.size() > 0) {
            boolean hasAdd = false;
            Iterator itr = activities.iterator();
            while (itr.hasNext()) {
                Activity ac = (Activity) itr.next();
                if (ac.equals(cls)) {
                    hasAdd = true;
                    break;
                }
            }
            if (!hasAdd) activities.add(cls);
        } else {
            activities.add(cls);
        }
    }

    public void setAlarmSubmitService(UDAlarmSubmitService service) {
        this.alarmSubmitService = service;
    }

    public Bitmap loadCachedIcon(int iconType, AtomItemInfo itemInfo) {
        synchronized (lock) {
            final Bitmap bitmap = iconProvider.getScaledDrawableIcon(iconType);
            applyThemeIcon(itemInfo, null);
            return bitmap;
        }
    }

    protected void scheduleLoaderStart() {
        // Module loading starts 8 s later through the handler, or immediately without one.
        // initModule must have run first so that loader is set, which onCreate does.
        if (handler != null) handler.postDelayed(new LoaderStartTask(this), 8000);
        else loader.start();
    }

    public void initModule() {
        // 安装模块
        loader = ModuleLoader.getInstance(this);
        // 设置模块状态监听器
        loader.setListener(new LoaderStateListener(this));
    }

    public ModuleLoader getLoader() {
        return loader;
    }

    /**
     * 获取 Launcher
     *
     * @return launcher
     */
    public Launcher getLauncher() {
        return launcher;
    }

    /**
     * 获取Launcher 模型
     *
     * @return launcher 模型
     */
    public LauncherModel getLauncherModel() {
        return launcherModel;
    }

    /**
     * 获取数据表缓存对象
     *
     * @return 数据表缓存对象
     */
    public ItemCache getModelData() {
        // Goes through launcherModel, so it needs the model created in onCreate.
        return launcherModel.getDbHelper();
    }

    public FolderHost getBinder() {
        return binder;
    }

    public void finishActivities() {
        // Finishes each registered activity but leaves the list as it is, so the same instances
        // are finished again on a later call.
        final Iterator itr = activities.iterator();
        while (itr.hasNext()) {
            Activity ac = (Activity) itr.next();
            ac.finish();
        }
    }

    public void initLicense() {
        final Context mContext = getApplicationContext();
        // Checks the status again, because this may run 10 s after onCreate and a check may have
        // finished in the meantime. An existing checker is reused.
        if (!ThemeCheckTask.isChecked(mContext)) {
            if (licenseChecker == null) {
                licenseChecker = new ThemeCheckTask(mContext);
            }
            licenseChecker.setListener(licenseCallback);
            licenseChecker.setToken("YOUR_BASE64_PUBLIC_KEY");
            licenseChecker.start();
        }
    }

    public void releaseLicense() {
        if (licenseChecker != null) {
            // Clearing the field makes the next initLicense build a new checker instead of
            // restarting the stopped one.
            licenseChecker.stop();
            licenseChecker = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes both registrations made in onCreate. The observer must be the same instance that
        // was registered.
        this.unregisterReceiver(launcherModel);
        final ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(settingsObserver);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only shows a short toast and does nothing else with the thread or the throwable.
        Toast.makeText(this, "Some Error", Toast.LENGTH_SHORT).show();
    }
}
