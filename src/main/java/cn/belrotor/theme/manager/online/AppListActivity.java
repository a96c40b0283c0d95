/*
 * Shows a list of app entries, one per package name, and keeps it current as packages are
 * installed, replaced or removed. initContent builds the list and creates a Handler backed by
 * MessageCallback. It then registers an AppInstalledReceiver that posts package events to that
 * handler and starts an AppLoadTask that is also given the handler. Incoming entries are merged
 * into appItems by package name with status values from ThemeStatus, and the adapter is notified
 * after items are added, removed or refreshed. onDestroy cancels the load, releases the entries
 * and unregisters the receiver.
 */
package cn.belrotor.theme.manager.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.Dimens;
import cn.belrotor.lib.IconSizes;
import cn.belrotor.lib.Logger;
import cn.belrotor.theme.manager.Layouts;
import cn.belrotor.theme.manager.StringIds;
import cn.belrotor.theme.manager.ViewIds;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

public class AppListActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Set to this activity in initContent and used only to reach the package manager.
     */
    Context appContext;
    private ListView appList;
    private AppListAdapter appAdapter;
    /**
     * Backing list handed to AppListAdapter; additions here happen only when findItem finds no
     * entry with the same package name.
     */
    private ArrayList appItems;
    private PackageManager packageManager;
    private Handler messageHandler;
    private AppInstalledReceiver installReceiver;
    /**
     * Package of the active theme, re-read on every onResume; addOrUpdateItem gives the matching
     * entry status 5.
     */
    private String currentTheme;
    private Button actionButton;
    private AppLoadTask loadTask;
    private LinearLayout rootLayout;

    /**
     * Linear search returning the first entry whose package name equals that of i, or null for a
     * null argument, a missing list or no match.
     */
    private AppEntry findItem(AppEntry i) {
        if (i != null && appItems != null) {
            for (Iterator iter = appItems.iterator();
                    iter.hasNext(); ) {
                AppEntry entry = (AppEntry) iter.next();
                if (entry != null && entry.packageName != null
                        && entry.packageName.equals(i.packageName)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Refreshes an entry that is already listed and recomputes its status; an entry with an
     * unknown package is ignored rather than added.
     */
    void updateItem(Object item) {
        if (appItems == null) {
            return;
        }
        AppEntry entry;
        try {
            entry = (AppEntry) item;
        } catch (Exception e) {
            Logger.error("AppListActivity", e.toString());
            return;
        }
        AppEntry find = findItem(entry);
        if (find != null) {
            find.update(entry, true);
            find.status = ThemeStatus.getThemeStatus(this, find.packageName,
                    find.versionCode);
            appAdapter.notifyDataSetChanged();
        }
    }

    void addOrUpdateItem(Object item, boolean refresh) {
        if (appItems == null) {
            return;
        }
        AppEntry entry;
        try {
            entry = (AppEntry) item;
        } catch (Exception e) {
            Logger.error("AppListActivity", e.toString());
            return;
        }
        // Starting status is 5 for the active theme package and 0 otherwise; this relies on
        // onResume having set currentTheme.
        if (currentTheme.equals(entry.packageName)) {
            entry.status = 5;
        } else {
            entry.status = 0;
        }
        AppEntry find = findItem(entry);
        if (find != null) {
            // An existing status-0 entry takes any incoming entry with an equal or higher version
            // code, then gets status 1 if its version code is still below the incoming one. Any
            // other status only accepts a strictly higher code and then recomputes status. For
            // example, an existing status-0 entry at version 3 ignores an incoming version 2.
            if (find.status == 0) {
                if (find.versionCode <= entry.versionCode) {
                    find.update(entry, false);
                    if (find.versionCode < entry.versionCode) {
                        find.status = 1;
                    }
                }
            } else {
                if (find.versionCode < entry.versionCode) {
                    find.update(entry, false);
                    find.status = ThemeStatus.getThemeStatus(this,
                            find.packageName, find.versionCode);
                }
            }

        } else {
            try {
                // The icon is kept as a SoftReference so the bitmap can be reclaimed under memory
                // pressure; if the package is not found, the entry is still added with its icon
                // field untouched.
                Drawable d = packageManager.getApplicationIcon(entry.packageName);
                entry.icon = new SoftReference(ThemeApplier.toBitmap(d));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The lock on appItems is shared with cancelLoadAndReleaseItems, which clears the list.
            synchronized (appItems) {
                appItems.add(entry);
            }

            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Casts the payload to a list and merges each entry in order through addOrUpdateItem; a failed
     * cast is logged and nothing is added.
     */
    void addItems(Object items, boolean refresh, int delay) {
        ArrayList<AppEntry> list;
        try {
            list = (ArrayList<AppEntry>) items;
        } catch (Exception e) {
            Logger.error("AppListActivity", e.toString());
            return;
        }
        for (AppEntry entry : list) {
            addOrUpdateItem(entry, refresh);
        }
    }

    private void refreshItem(AppEntry entry) {
        if (entry == null || appItems == null) {
            return;
        }
        // Keeps the old status to detect a change; nothing is redrawn when ThemeStatus returns the
        // same value.
        int status = entry.status;
        entry.status = ThemeStatus.getThemeStatus(this, entry.packageName,
                entry.versionCode);
        if (status != entry.status) {
            // When the status moves from 0 or 1 to 2 and the entry has no appInfo, the entry is
            // dropped from the list and released instead of just being redrawn.
            if (2 == entry.status
                    && (status == 0
                    || 1 == status)
                    && entry.appInfo == null) {
                AppEntry i = findItem(entry);
                if (i != null) {
                    appItems.remove(i);
                    i.release();
                    appAdapter.notifyDataSetChanged();
                    return;
                }
            }
            appAdapter.notifyDataSetChanged();
        }
    }

    void onPackageChanged(Object packageName) {
        if (appItems == null) {
            return;
        }
        try {
            String pkg = (String) packageName;
            ArrayList<AppEntry> items;
            // Iterates over a copy because refreshItem may remove entries from appItems, which
            // would break an iterator over the live list.
            items = new ArrayList<AppEntry>(appItems);
            for (AppEntry entry : items) {
                // Package broadcasts carry data strings of the form package:<name>, so the prefix
                // is added before comparing.
                if (entry != null && pkg.equals("package:" + entry.packageName)) {
                    refreshItem(entry);
                }
            }
        } catch (Exception e) {
            Logger.error("AppListActivity", e.toString());
        }
    }

    private void setUpAppList() {
        appList = (ListView) rootLayout.findViewById(ViewIds.appList);
        // Empty LinearLayouts act as header and footer spacers; the header shifts list positions
        // by one, which onItemClick subtracts.
        View spacer = new LinearLayout(this.getBaseContext());
        appList.addHeaderView(spacer);
        appList.addFooterView(new LinearLayout(this.getBaseContext()));
        appList.setDividerHeight(Dimens.dividerHeight);
        appAdapter = new AppListAdapter(this, appItems);
        appList.setAdapter(appAdapter);
        appList.setOnItemClickListener(this);
        actionButton = (Button) findViewById(ViewIds.actionButton);
        // Makes the button background partly transparent, 190 of 255.
        actionButton.getBackground().setAlpha(190);
        actionButton.setOnClickListener(new ButtonClickListener(this));
    }

    private void createMessageHandler() {
        messageHandler = new Handler(new MessageCallback(this));
    }

    @Override
    public void initContent() {
        this.setTitle(StringIds.appListTitle);
        appContext = this;
        packageManager = appContext.getPackageManager();
        LayoutInflater inflater = LayoutInflater.from(this);
        rootLayout = (LinearLayout) inflater.inflate(Layouts.appListLayout, null);
        addLinearView(rootLayout);
        IconSizes.initSizes(this);
        ScreenDensity.init();
        // appItems must exist before setUpAppList builds the adapter and before any loaded items
        // arrive.
        appItems = new ArrayList();
        // Launch extras pkg, cls, default_theme and pending_intent go to ThemeStatus.initTheme; a
        // failure reading the PendingIntent is printed and null is passed instead.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String pkgName = extra.getString("pkg");
            String className = extra.getString("cls");
            String defaultTheme = extra.getString("default_theme");
            PendingIntent pendingIntent = null;
            try {
                pendingIntent = extra.getParcelable("pending_intent");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThemeStatus.initTheme(pkgName, className, defaultTheme,
                    pendingIntent);
        }
        // The handler must exist before the receiver gets it and before startLoadTask hands it
        // to the load task.
        createMessageHandler();
        setUpAppList();
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        intentFilter.addDataScheme("package");
        installReceiver = new AppInstalledReceiver();
        installReceiver.setHandler(messageHandler);
        registerReceiver(installReceiver, intentFilter);
        // Clears the isChangedwallpaper flag that ThemePrefs.loadTheme sets in the same
        // preferences file.
        SharedPreferences sharePferences = getSharedPreferences(
                "iconsizesettting", Context.MODE_PRIVATE);
        sharePferences.edit().remove("isChangedwallpaper").commit();
        startLoadTask();
    }

    /**
     * Applies the chosen theme through ThemeApplier, reports RESULT_OK to the caller and closes
     * the list.
     */
    public void applyTheme(Context context, String pkg, int makerId) {
        ThemeApplier.apply(context, pkg, makerId, null);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Cancels the load task with interruption, then under the appItems lock releases every
     * non-null entry and empties the list before requesting a garbage collection.
     */
    public void cancelLoadAndReleaseItems() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        synchronized (appItems) {
            AppEntry i;
            final int count = appItems.size();
            for (int j = 0; j < count; j++) {
                i = (AppEntry) appItems.get(j);
                if (i != null) {
                    i.release();
                }
            }
            appItems.clear();
        }
        System.gc();
    }

    void startLoadTask() {
        // An AsyncTask runs only once, so a missing or finished task is replaced by a fresh one; a
        // pending task is executed and a running one is left alone. The null Uri array is cast to
        // select the varargs execute, and an IllegalStateException from it is logged.
        if (loadTask == null || AsyncTask.Status.FINISHED == loadTask.getStatus()) {
            loadTask = new AppLoadTask(this, messageHandler);
            try {
                loadTask.execute((Uri[]) null);
            } catch (IllegalStateException e) {
                Logger.error("AppListActivity", e.toString());
            }
            return;
        }
        if (AsyncTask.Status.PENDING == loadTask.getStatus()) {
            try {
                loadTask.execute((Uri[]) null);
            } catch (IllegalStateException e) {
                Logger.error("AppListActivity", e.toString());
            }
        } else if (AsyncTask.Status.RUNNING == loadTask.getStatus()) {
            // nothing to do
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if installReceiver was never registered, so this relies on
        // initContent having run.
        cancelLoadAndReleaseItems();
        unregisterReceiver(installReceiver);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (appItems == null) {
            return;
        }
        // List positions include the header view, so position 1 with one header maps to index 0.
        AppEntry info = (AppEntry) appItems.get(position
                - appList.getHeaderViewsCount());
        if (info != null) {
            String packageName = info.getPackageName();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Starts the activity named <package>.El_themeActivity inside the clicked package.
            intent.setComponent(new ComponentName(packageName, packageName
                    + ".El_themeActivity"));
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED and finishes, and the key is still passed to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so later merges compare against the theme active now.
        currentTheme = ThemeStatus.getCurrentThemePackage(this);
    }
}
