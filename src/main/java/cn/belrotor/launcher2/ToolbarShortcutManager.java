package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.LogUtils;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Manager for toolbar shortcuts, read from the user preference or the
 * default_toolbar array - mainly for Item's intent uri, component name, to
 * help find which shortcut is for the toolbar.
 */
public class ToolbarShortcutManager {

    /**
     * System application list in the toolbar
     */
    private static ArrayList allItems = new ArrayList();

    /**
     * Appended to by getComponents; only clearAll empties it.
     */
    private static ArrayList componentList = new ArrayList();

    /**
     * ComponentName list
     */
    private static ArrayList componentNameList = new ArrayList();

    /**
     * Default number of toolbar buttons
     */
    public static int toolbarCount = 4;

    /**
     * Parsed triples in configuration order. updateLabels pairs them with allItems by index.
     */
    private static ArrayList toolbarEntries = new ArrayList();

    /**
     * Intent target map (intent with its corresponding application info)
     */
    private static HashMap intentTargetMap = new HashMap();

    /**
     * Guards the intentTargetMap scans in findShortcutTarget and getShortcutClassName.
     */
    private static final Object lock = new Object();

    /**
     * Returns the theme index for the given theme name.
     *
     * @param packageName
     * @return
     */
    public static int getIndexByPackage(String packageName){
        // A null or unlisted package gives 0, the same index as the Browser theme.
        int index = 0;
        final String package_Browser = "mobi.ralvoto.THEME.Browser";
        final String package_Contact = "mobi.ralvoto.THEME.Contact";
        final String package_Dial    = "mobi.ralvoto.THEME.Dial";
        final String package_Message = "mobi.ralvoto.THEME.Message";
        final String package_Email   = "mobi.ralvoto.THEME.Email";
        final String package_Music   = "mobi.ralvoto.THEME.Music";
        final String package_Gallery = "mobi.ralvoto.THEME.Gallery";
        if (packageName == null || packageName.equals(package_Browser)) {
            index = 0;
        } else if (packageName.equals(package_Dial)) {
            index = 6;
        } else if (packageName.equals(package_Email)) {
            index = 7;
        } else if (packageName.equals(package_Gallery)) {
            index = 8;
        } else if (packageName.equals(package_Music)) {
            index = 12;
        } else if (packageName.equals(package_Message)) {
            index = 11;
        } else if (packageName.equals(package_Contact)) {
            index = 4;
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * get toolbar target
     *
     * @param app
     * @param intent
     * @return
     */
    public static ShortcutTarget findShortcutTarget(LauncherApplication app, Intent intent) {
        // Loads the toolbar lazily on first use. With an empty map and no app, the lookup returns
        // null.
        synchronized (lock) {
            int size = intentTargetMap.size();

            // at beginning, size should always be 0, if it is already init, we should not go here
            if (size <= 0) {
                if (app == null) {
                    return null;
                }
                // if not init, init it and fill the map
                getToolbarItems(app); // init
            }

            ShortcutTarget nt = null;
            Set<Intent> en = intentTargetMap.keySet();
            // If several keys match, the last one in HashMap iteration order wins. Two intents
            // that both carry type "shortcut.browser.ralvoto" count as a match regardless of their
            // other fields.
            for (Intent it : en) {
                if (BitmapEffects.intentsMatch(it, intent) || ("shortcut.browser.ralvoto".equals(intent
                        .getStringExtra("type")) && "shortcut.browser.ralvoto".equals(it
                        .getStringExtra("type")))) {
                    nt = (ShortcutTarget) intentTargetMap.get(it);
                }
            }

            return nt;
        }
    }

    /**
     * get class name of shortcut
     *
     * @param intent
     * @return
     */
    public static String getShortcutClassName(Intent intent) {
        // A null intent returns null without taking the lock.
        if (intent == null) {
            return null;
        }

        synchronized (lock) {
            Set<Intent> en = intentTargetMap.keySet();
            Intent sd = null;
            for (Intent it : en) {
                if (BitmapEffects.intentsMatch(it, intent) || ("shortcut.browser.ralvoto".equals(intent
                        .getStringExtra("type")) && "shortcut.browser.ralvoto".equals(it
                        .getStringExtra("type")))) {
                    sd = it;
                }
            }

            if (sd == null) {
                return null;
            }

            // This extra was put on the key intent by loadShortcuts, and it holds
            // DockbarItemInfo's class name.
            return sd.getStringExtra("mobi.ralvoto.launcher.shortcut");
        }
    }

    /**
     * get label of shortcut
     *
     * @param app
     * @param item
     * @return
     */
    public static String getShortcutLabel(LauncherApplication app, ItemInfo item) {
        // item must be non-null. The label is looked up by resource name in the app package, and
        // id 0 means not found, which gives null.
        ShortcutTarget nt = findShortcutTarget(app, item.getIntent());
        if (nt != null) {
            String labelRes = nt.labelResName;
            Resources r = app.getResources();
            int labeId = r.getIdentifier(labelRes, "string", app.getPackageName());
            if (labeId != 0) {
                return app.getLauncher().getResources().getString(labeId);
            }
        }
        return null;
    }

    /**
     * get toolbar items
     *
     * @param context
     * @return
     */
    public static ArrayList getToolbarItems(Context context) {
        // The first call loads everything. Later calls only refresh titles from resources and
        // never re-read the preferences.
        if (allItems.size() <= 0) {
            loadShortcuts(context);
        } else {
            updateLabels(context);
        }
        return allItems;
    }

    /**
     * Empties every cache so the next getToolbarItems call reloads. toolbarCount is not reset.
     */
    static void clearAll() {
        allItems.clear();
        componentList.clear();
        componentNameList.clear();
        toolbarEntries.clear();
        intentTargetMap.clear();
    }

    /**
     * "com.a/.Main" gives package "com.a" and class "com.a.Main". Without a slash, both fields
     * stay null.
     */
    private static void parseComponet(String name, ToolbarEntry entry) {
        String[] dd = name.split("/");
        if (dd.length >= 2) {
            entry.packageName = dd[0];
            if (dd[1].startsWith(".")) {
                entry.className = entry.packageName + dd[1];
            } else {
                entry.className = dd[1];
            }
        }
    }

    /**
     * get component name
     *
     * @param app
     * @param intent
     * @return
     */
    public static ComponentName getComponentName(LauncherApplication app, Intent intent) {
        ShortcutTarget nt = findShortcutTarget(app, intent);
        return nt != null ? nt.component : null;
    }

    /**
     * get component list for intent
     *
     * @param context
     * @return
     */
    public static ArrayList getComponentNames(Context context) {
        // Loads the toolbar first if nothing is loaded yet; loadToolbarFromXml fills this list.
        if (allItems.size() <= 0) {
            getToolbarItems(context);
        }
        return componentNameList;
    }

    /**
     * Get component list
     *
     * @param context
     * @return
     */
    public static ArrayList getComponents(Context context) {
        // Loads the toolbar first if nothing is loaded yet. Only intents with an explicit
        // component are collected.
        if (allItems.size() <= 0) {
            getToolbarItems(context);
        }

        if (allItems.size() > 0) {
            for (Object oo : allItems) {
                AppInfo re = (AppInfo) oo;
                Intent di = re.getIntent();
                if (di == null)
                    continue;
                ComponentName cc = di.getComponent();
                if (cc != null) {
                    componentList.add(cc);
                }
            }
        }
        return componentList;
    }

    /**
     * obtain toolbar infos from default values(orig xml file) or from user
     * preference
     *
     * @param context
     * @return
     */
    private static void loadToolbarFromXml(Context context) {
        LauncherPrefs prefs = LauncherPrefs.getInstance(context);
        String[] toolbarValueString = null;
        String[] toolbarValuesStringArray = null;

        // Get toolbar values from user preference.
        // If no values from user preference, then get from default toolbar array.
        toolbarValueString = prefs.toolbarValues;
        // User preference values take precedence over the default_toolbar resource array.
        if (toolbarValueString == null) {
            toolbarValuesStringArray = context.getResources().getStringArray(
                    R.array.default_toolbar);
        } else {
            toolbarValuesStringArray = toolbarValueString;
        }

        String number = "";
        String name = "";
        String label = "";

        // Values come in triples: uri, then "package/class", then a label resource name. A length
        // not divisible by 3 loads nothing.
        int length = toolbarValuesStringArray.length;
        if (length % 3 != 0) {
            LogUtils.logDebug("obtainToolbarInfosFromXML", "===number is error==");
        } else {

            // A non-positive preference count keeps the current toolbarCount, which defaults to 4.
            if (prefs.toolbarCount > 0) {
                toolbarCount = prefs.toolbarCount;
            }

            // The cap is toolbarCount * 3 values, so at most toolbarCount triples load.
            if (length > toolbarCount * 3)
                length = toolbarCount * 3;

            for (int j = 0; j < length; j += 3) {
                ToolbarEntry tt = new ToolbarEntry();

                number = toolbarValuesStringArray[j];
                name = toolbarValuesStringArray[j + 1];
                label = toolbarValuesStringArray[j + 2];

                tt.uri = number;
                parseComponet(name, tt);

                tt.labelResName = label;
                // Browser entries get a fixed search intent tagged type shortcut.browser.ralvoto.
                // Lookups match on that tag alone.
                if ("mobi.ralvoto.THEME.Browser".equals(tt.className)) {
                    tt.uri = "http://www.google.com/search#Intent;action=android.intent.action.VIEW;S.type=shortcut.browser.ralvoto;end";
                }

                toolbarEntries.add(tt);
                // Entries without a parsable component add no ComponentName, so this list can be
                // shorter than toolbarEntries.
                if (tt.packageName != null) {
                    componentNameList.add(new ComponentName(tt.packageName, tt.className));
                }
            }
        }
    }

    private static void updateLabels(Context context) {
        // Titles are matched by position. Indexes past allItems are skipped, and an unknown label
        // name leaves the old title in place.
        if (toolbarEntries.size() > 0 && allItems.size() > 0) {

            Resources r = context.getResources();
            String packageName = context.getPackageName();

            for (int i = 0; i < toolbarEntries.size(); i++) {
                if (i < allItems.size()) {
                    ToolbarEntry tt = (ToolbarEntry) toolbarEntries.get(i);
                    int id = r.getIdentifier(tt.labelResName, "string", packageName);
                    if (id != 0) {
                        AppInfo info = (AppInfo) allItems.get(i);
                        info.setTitle(r.getString(id));
                    }
                }
            }
        }
    }

    private static void loadShortcuts(Context context) {
        loadToolbarFromXml(context);
        if (toolbarEntries.size() > 0) {
            Resources r = context.getResources();
            String packageName = context.getPackageName();
            for (ToolbarEntry s : (ArrayList<ToolbarEntry>) toolbarEntries) {
                AppInfo app = new AppInfo();
                // Every toolbar item is stamped with the current time, flagged as a system app,
                // and given score 50.
                app.setUpdateTime(new Date().getTime());
                app.setSystemApp(true);
                app.setScore(50);

                Intent in = null;
                // An unparsable uri skips the entry entirely: it gets no map key and no item.
                try {
                    in = Intent.parseUri(s.uri, 0);
                } catch (URISyntaxException e) {
                    continue;
                }

                // The parsed intent is the key. The extra added next lands on this same key
                // object, which is where getShortcutClassName reads it.
                intentTargetMap.put(in, new ShortcutTarget(new ComponentName(s.packageName,
                        s.className), s.labelResName));

                in.putExtra("mobi.ralvoto.launcher.shortcut",
                        DockbarItemInfo.class.getName());
                app.setIntent(in);

                // A label name that does not resolve leaves the item without a title.
                int id = r.getIdentifier(s.labelResName, "string", packageName);
                if (id != 0) {
                    app.setTitle(r.getString(id));
                }

                allItems.add(app);
            }
        }
    }
}
