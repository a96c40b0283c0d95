/*
 * Keeps one process-wide registry of launcher items and builds, caches and hands out their icons.
 * Items enter through createItem, reached from addItemFromCursor or createItemFromIntent. It picks
 * a concrete class from the "mobi.ralvoto.launcher.shortcut" intent extra via typeCodes and files
 * the item in itemsByType under that class name; every query scans those per-class lists under
 * itemsLock with a TypeFilter and an ItemPredicate. Static component sets read from an icon map
 * decide the dynamic-icon style extra each intent carries. A redraw runs removeItem, then
 * cancelWork and invalidateItem, then getBubbleDrawable, and results reach views through
 * applyDrawable and setItemDrawable or through the weakly held ItemCallback. A pending list, tied
 * to a persisted ignoreDBIcon flag, marks items whose stored icons must be rebuilt, and a
 * DiskLruCache is opened, flushed and closed under diskLock.
 */
package cn.belrotor.launcher2.itemcache;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.belrotor.ioslikeui.util.BitmapUtils;
import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.CalendarItemInfo;
import cn.belrotor.launcher2.CalendarShortcutInfo;
import cn.belrotor.launcher2.ClockItemInfo;
import cn.belrotor.launcher2.ClockShortcutInfo;
import cn.belrotor.launcher2.CustomItemInfo;
import cn.belrotor.launcher2.DockbarItemInfo;
import cn.belrotor.launcher2.DynamicIconFactory;
import cn.belrotor.launcher2.RalvotoHomeFolderInfo;
import cn.belrotor.launcher2.RalvotoToolItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.IconProvider;
import cn.belrotor.launcher2.IconStyleSettings;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherPrefs;
import cn.belrotor.launcher2.LegacyCleaner;
import cn.belrotor.launcher2.ListenableBitmapDrawable;
import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.IntentActions;
import cn.belrotor.launcher2.ToolbarShortcutManager;
import cn.belrotor.launcher2.WidgetDragManager;
import cn.belrotor.launcher2.TraversalMode;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.lib.IconRule;
import cn.belrotor.theme2.IconThemeManager;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import mobi.ralvoto.launcher7hdpro.R;

public class ItemCache extends BaseItemCache implements AppSettings {
    /**
     * Single shared instance; getInstance replaces it when called with a different non-null
     * application.
     */
    private static ItemCache instance;
    /**
     * Filled only by loadComponentMap with components whose mask equals the system mask; static so
     * the static tagIntent and tagShortcutIntent can consult it before any instance exists.
     */
    private final static HashSet systemComponents;
    /**
     * Components whose mask equals the shortcut mask; isShortcutComponent requires membership here
     * before it looks at ralvotoComponents.
     */
    private final static HashSet shortcutComponents;
    /**
     * Maps each icon-map component to its mask component; loadIconForComponent falls back to the
     * mask when the theme has no icon for the component itself. Being empty is the signal that
     * loadComponentMap must run.
     */
    private final static HashMap componentRemap;
    /**
     * Subset of shortcutComponents that isShortcutComponent accepts. It is also filled lazily with
     * the first shortcut component queried when it is still empty.
     */
    private static ArrayList ralvotoComponents;

    /**
     * Null until openDiskCache succeeds, and null again after closeDiskCache, a failed open or
     * resetDiskCache; every use is guarded by diskLock and a null check.
     */
    private DiskLruCache diskCache = null;
    private final int diskCacheIndex;
    private final int diskCacheSize;
    private final Object diskLock;
    /**
     * Starts true, is cleared by openDiskCache after every open attempt, and is set again by
     * resetDiskCache before it reopens.
     */
    private boolean diskCacheClosed;

    /**
     * Cache key of the substitute icon stored by loadDefaultIcons; getCachedBitmap returns this
     * bitmap for any key that has no entry of its own.
     */
    private String defaultKey;
	/**
	 * Weak, so the cache never keeps the callback alive; each reader must handle both a null
	 * reference and a cleared one.
	 */
	private WeakReference callbackRef;

    /**
     * Guards itemsByType and the lists inside it; every scan and every mutation of those lists
     * synchronizes on this object.
     */
    private final Object itemsLock;
    /**
     * Key is item.getClass().getName() (see putItem), so each list holds items of exactly one
     * class; filters rely on this by testing only a list's first element.
     */
    private final HashMap itemsByType;
    /**
     * Class name to integer code, used only by the switch in createItem; a class without an entry
     * cannot be created.
     */
    private HashMap typeCodes;
    /**
     * While true, items loaded from the database are marked pending, so getCachedIcon ignores
     * their stored icons and they are rebuilt; the value is persisted by saveIgnoreDbIcons.
     */
    private boolean ignoreDbIcons;
    /**
     * Items whose icon must be rebuilt rather than read from the database; adds and removes
     * synchronize on the list itself.
     */
    private final ArrayList pendingItems;
    /**
     * Items found in container -200 during loading (see addItemFromCursor); synchronized on
     * itself, and setBusy consults its size.
     */
    private final ArrayList openAtoms;
    private boolean busyFlag;

    /**
     * Order matters: isDuplicateCustomItem and findItemByFilter walk these filters in insertion
     * order.
     */
    private static ArrayList itemFilters;

    private IconThemeManager appSettings;
    private PackageManager packageManager;
    private File cacheDir;

    static {
        systemComponents = new HashSet();
        shortcutComponents = new HashSet();
        componentRemap = new HashMap();
        ralvotoComponents = new ArrayList();
        // The filter list is created and filled once per class load, unlike the component sets,
        // which each constructor clears.
        itemFilters = new ArrayList();

        itemFilters.add(new PrimaryCustomItemFilter());
        itemFilters.add(new SecondaryCustomItemFilter());
    }

    /**
     * Order inside the constructor matters: the static component sets are rebuilt before anything
     * tags intents, and loadDefaultIcons needs defaultKey, which is set first.
     */
    private ItemCache(LauncherApplication app) {
        super(app);

        diskCacheIndex = 0;
        diskCacheSize = 1048576;
        diskLock = new Object();
        diskCacheClosed = true;
        defaultKey = AppItemInfo.class.getName();
        callbackRef = null;
        itemsLock = new Object();
        itemsByType = new HashMap();
        typeCodes = new HashMap();
        ignoreDbIcons = false;
        pendingItems = new ArrayList();
        openAtoms = new ArrayList();
        busyFlag = false;

        appSettings = LauncherApplication.getIconProvider();
        packageManager = application.getPackageManager();

        // The sets are static and outlive a previous instance. loadComponentMap fills them only
        // while componentRemap is empty, so clearing it here forces a fresh load.
        componentRemap.clear();
        systemComponents.clear();
        shortcutComponents.clear();
        ralvotoComponents.clear();
        loadComponentMap(application);

        // Disk cache directory.
        cacheDir = CacheDirFactory.getDiskCacheDir(app, "http", 1048576);

        // Thumbnails get their own cache holding 0.15 of the memory budget, registered with the
        // base class.
        ThumbnailCache thumbnailCache = new ThumbnailCache(application, "ralvoto_thumbs");
        thumbnailCache.setMemorySizePercent(0.15f);
        addThumbnailCache(thumbnailCache);

        // Registration is skipped when the base class supplies no directory factory.
        CacheDirFactory cacheDirFactory = getCacheDirFactory();
        if (cacheDirFactory != null) {
            cacheDirFactory.register(this);
        }

        loadDefaultIcons();

        initTypeCodes();
    }

    /**
     * The codes must match the cases in createItem's switch; a class registered here but missing
     * from that switch yields a null item.
     */
    private void initTypeCodes() {
        typeCodes.put(AppItemInfo.class.getName(), Integer.valueOf(1));
        typeCodes.put(RalvotoToolItemInfo.class.getName(), Integer.valueOf(3));
        typeCodes.put(ShortcutInfo.class.getName(), Integer.valueOf(5));
        typeCodes.put(CustomItemInfo.class.getName(), Integer.valueOf(6));
        typeCodes.put(DockbarItemInfo.class.getName(), Integer.valueOf(8));
        typeCodes.put(FolderInfo.class.getName(), Integer.valueOf(11));
        typeCodes.put(RalvotoHomeFolderInfo.class.getName(), Integer.valueOf(12));
        typeCodes.put(LauncherAppWidgetInfo.class.getName(), Integer.valueOf(15));
    }
    
    /**
     * Writes the item-class extra and, for types 0 and 1, the dynamic-style extra. An intent is
     * returned unchanged when iconType is 18 or more or type is negative. A null intent is
     * replaced by a new one. Types other than 0, 1, 2 and 4 get no class extra. For example, type
     * 2 with a null action is tagged FolderInfo, with ACTION_HOME_FOLDER it is tagged
     * RalvotoHomeFolderInfo, and with any other action it gets no class.
     */
    public static Intent tagIntent(Context context, Intent intent, int type, int iconType) {
        if (iconType >= 18 || type < 0) {
            return intent;
        }
        
        if (intent == null) {
            intent = new Intent();
        }
        
        // The static sets may still be empty when this is called before any instance is built, so
        // the map is loaded on demand.
        if (componentRemap.size() <= 0) {
            loadComponentMap(context);
        }
        
        String className = null;

        switch (type) {
            case 0:
                // System components get style 1 and accepted shortcut components get style 2; any
                // other component gets no style extra.
                if (isSystemComponent(intent.getComponent())) {
                    intent.putExtra(LauncherApplication.dynamicIconName, 1);
                } else if (isShortcutComponent(intent.getComponent())) {
                    intent.putExtra(LauncherApplication.dynamicIconName, 2);
                }
            
                className = AppItemInfo.class.getName();
                break;
            case 1:
                ToolbarShortcutManager.getToolbarItems(context);
                className = ToolbarShortcutManager.getShortcutClassName(intent);
                // Toolbar classes win, then LegacyCleaner's class; only when both give null is the
                // intent treated as a plain custom shortcut.
                if (className == null) {
                    className = LegacyCleaner.getClassName(intent);

                    if (className == null) {
                        if (isSystemComponent(intent.getComponent())) {
                            intent.putExtra(LauncherApplication.dynamicIconName, 1);
                        } else if (isShortcutComponent(intent.getComponent())) {
                            intent.putExtra(LauncherApplication.dynamicIconName, 2);
                        }
                        
                        className = ShortcutInfo.class.getName();
                        intent.putExtra("mobi.ralvoto.launcher.customicon", true);

                        // An existing key is kept, so tagging the same intent twice does not
                        // change its identity; a new one is the current time in milliseconds as a
                        // string.
                        if (!intent.hasExtra("el_intent_key")) {
                            intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }
                
                break;
            case 2:
                String action = intent.getAction();

                if (action == null) {
                    className = FolderInfo.class.getName();
                } else if (IntentActions.ACTION_HOME_FOLDER.equals(action)) {
                    className = RalvotoHomeFolderInfo.class.getName();
                }
                
                break;
            case 4:
                className = LauncherAppWidgetInfo.class.getName();
                break;
        }
        
        if (className != null) {
            intent.putExtra("mobi.ralvoto.launcher.shortcut", className);
        }
        
        return intent;
    }

    /**
     * Normalises a stored shortcut intent. With no class extra, system and accepted shortcut
     * components become AppItemInfo with style 1 or 2. Calendar classes map to App or Shortcut
     * with style 1, and clock classes map the same way with style 2. Anything else returns null.
     * For example, a ClockShortcutInfo extra becomes ShortcutInfo with style 2, and
     * designerInvalid is set only when addFlags is true.
     */
    public static Intent tagShortcutIntent(Context context, Intent intent, boolean addFlags) {
        if (componentRemap.size() <= 0) {
            loadComponentMap(context);
        }
        
        // Style 2 is the default, which is what the two clock branches keep since they do not
        // assign it.
        int style = 2;
        String className = intent.getStringExtra("mobi.ralvoto.launcher.shortcut");

        if (className == null || className.length() <= 0) {
            ComponentName componentName = intent.getComponent();
            
            if (isSystemComponent(componentName)) {
                style = 1;
                className = AppItemInfo.class.getName();
            } else if (isShortcutComponent(componentName)) {
                style = 2;
                className = AppItemInfo.class.getName();
            } else {
                style = 0;
                className = null;
            }
        } else {
            if (CalendarItemInfo.class.getName().equals(className)) {
                style = 1;
                className = AppItemInfo.class.getName();
            } else if (CalendarShortcutInfo.class.getName().equals(className)) {
                style = 1;
                className = ShortcutInfo.class.getName();
            } else if (ClockItemInfo.class.getName().equals(className)) {
                className = AppItemInfo.class.getName();
            } else if (ClockShortcutInfo.class.getName().equals(className)) {
                className = ShortcutInfo.class.getName();
            } else {
                style = 0;
                className = null;
            }
        }
        
        if (className != null) {
            intent.putExtra("mobi.ralvoto.launcher.shortcut", className);
            intent.putExtra(LauncherApplication.dynamicIconName, style);
            
            if (addFlags) {
                intent.putExtra("mobi.ralvoto.launcher.designerInvalid", true);
            }
        } else {
            // A null result tells the caller the intent is not one of the recognised dynamic-icon
            // kinds; the passed intent itself was not modified.
            intent = null;
        }

        return intent;
    }

    /**
     * Only shrinks, keeping the aspect ratio; icons already within bounds come back as the same
     * object. For example, 200x100 into 96x96 gives scale min(0.48, 0.96) = 0.48, so 96x48.
     * Non-positive bounds also return the input.
     */
    public static Bitmap scaleIcon(Bitmap icon, int width, int height) {
        if (icon == null) {
            return null;
        }
        
        if (width <= 0 || height <= 0) {
            return icon;
        }
        
        int w = icon.getWidth();
        int h = icon.getHeight();
        
        if (w > width || h > height) {
            float scale = Math.min(((float)width)/w, ((float)height)/h);
            Bitmap bmpNew = BitmapEffects.scaleByRatio(icon, scale);
            icon = bmpNew;
        }

        return icon;
    }
    
    /**
     * Reuses the given bitmap, cleared to transparent, only when its size matches exactly;
     * otherwise it allocates a new ARGB_8888 one. Callers must use the returned bitmap. A failed
     * allocation leaves it null and returns null.
     */
    public static Bitmap createRoundRectBitmap(Bitmap mask, int width, int height, int radius, int color) {
        if (mask == null || mask.getWidth() != width || mask.getHeight() != height) {
            mask = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            mask.eraseColor(Color.TRANSPARENT);
        }
        
        if (mask != null) {
            Canvas maskedCanvas = new Canvas();
            maskedCanvas.setBitmap(mask);
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            maskedCanvas.drawRoundRect(rectF, radius, radius, paint);
        }
        
        return mask;
    }

    /**
     * Builds the item class named by the intent, from database values when given or from the
     * intent alone, then attaches the callback listener and registers it with putItem. Returns
     * null for unknown classes, duplicate or action-bearing custom items, and ignored shortcut
     * actions.
     */
    private ItemInfo createItem(Intent intent, ContentValues values) {
        ItemInfo item = null;
        String className = intent.getStringExtra("mobi.ralvoto.launcher.shortcut");
        
        // A missing class means an application item, and the default is written back so later
        // readers of the intent see the same class.
        if (className == null || className.length() == 0) {
            className = AppItemInfo.class.getName();
            intent.putExtra("mobi.ralvoto.launcher.shortcut", className);
        }
        
        Integer typeCode = (Integer)typeCodes.get(className);
        
        if (typeCode == null) {
            return null;
        }
        
        // Both checks are needed: isDuplicateCustomItem enforces one custom item per filter, and
        // isCustomAction rejects custom intents with a non-default custom action.
        if (isDuplicateCustomItem(className, intent) || isCustomAction(className, intent)) {
            return null;
        }
        
        switch (typeCode.intValue()) {
            case 1:
                item = (values != null ? (ItemInfo)new AppItemInfo(values) : (ItemInfo)new AppItemInfo(intent));
                break;
            case 12:
                item = (values != null ? (ItemInfo)new RalvotoHomeFolderInfo(values) : (ItemInfo)new RalvotoHomeFolderInfo(intent));
                break;
            case 5:
                // Shortcuts always leave with an el_intent_key extra, even when the ignored action
                // below means no item is built.
                if (!intent.hasExtra("el_intent_key")) {
                    intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis()));
                }
                
                String action1 = intent.getAction();
                
                if (action1 != null && action1.equals(IntentActions.ACTION_IGNORED_SHORTCUT)) {
                    // Do nothing.
                } else {
                    item = (values != null ? (ItemInfo)new ShortcutInfo(values) : (ItemInfo)new ShortcutInfo(intent));
                }
                
                break;
            case 6:
                item = (values != null ? (ItemInfo)new CustomItemInfo(values) : (ItemInfo)new CustomItemInfo(intent));
                break;
            case 15:
                item = (values != null ? (ItemInfo)new LauncherAppWidgetInfo(values) : (ItemInfo)new LauncherAppWidgetInfo(intent));
                break;
            case 11:
                item = (values != null ? (ItemInfo)new FolderInfo(values) : (ItemInfo)new FolderInfo(intent));
                break;
            case 8:
                item = (values != null ? (ItemInfo)new DockbarItemInfo(values) : (ItemInfo)new DockbarItemInfo(intent));
                break;
            case 3:
                item = (values != null ? (ItemInfo)new RalvotoToolItemInfo(values) : (ItemInfo)new RalvotoToolItemInfo(intent));
                break;
        }
        
        if (item != null) {
            // An item built from database values gets the intent object that carries the tags
            // added above. An item built from a bare intent gets its style computed only when no
            // style extra is present yet.
            if (values != null) {
                item.setIntent(intent);
            } else if (!intent.hasExtra(LauncherApplication.dynamicIconName) && item instanceof AtomItemInfo) {
                assignItemStyle((AtomItemInfo)item);
            }

            if (callbackRef != null) {
                ItemCallback callback = (ItemCallback)callbackRef.get();
                
                if (callback != null) {
                    item.setListener(callback);
                }
            }
            
            // Registration happens only for non-null items, so a rejected intent leaves
            // itemsByType untouched.
            putItem(item);
        }
        
        return item;
    }

    /**
     * Returns the first registered CustomItemInfo whose intent the filter accepts, or null when
     * there are none.
     */
    private ItemInfo findCustomItem(ItemFilter filter) {
        synchronized (itemsLock) {
            ArrayList items = (ArrayList)itemsByType.get(CustomItemInfo.class.getName());

            if (items == null || items.size() <= 0) {
                return null;
            }

            for (Iterator i$ = items.iterator(); i$.hasNext();) {
                ItemInfo item = (ItemInfo)i$.next();

                if (filter.matchesIntent(item.getIntent())) {
                    return item;
                }
            }
        }
        
        return null;
    }

    /**
     * The first call creates the instance; a later call with another application (a new process's)
     * makes a fresh one. A null app keeps the current instance.
     */
    public static ItemCache getInstance(LauncherApplication app) {
        if (instance == null || (app != null && instance.application != app)) {
            instance = new ItemCache(app);
        }
        
        return instance;
    }

    /**
     * Returns a new list holding the same item objects. The type filter sees only the first
     * element of each non-empty list, which is enough because each list holds a single class. A
     * null type filter accepts every class and a null predicate takes whole lists.
     */
    private ArrayList filterItems(TypeFilter typeFilter, ItemPredicate predicate) {
        ArrayList items = new ArrayList();
        synchronized(itemsLock) {
            for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();
                
                if (list != null && list.size() > 0) {
                    if (typeFilter == null || typeFilter.accept((ItemInfo)list.get(0))) {
                        if (predicate == null) {
                            items.addAll(list);
                        } else {
                            for (Iterator i$2 = list.iterator(); i$2.hasNext();) {
                                ItemInfo item = (ItemInfo)i$2.next();
                                
                                if (predicate.matches(item)) {
                                    items.add(item);
                                }
                            }
                        }

                    }
                }
            }
        }
        
        return items;
    }

    /**
     * Reads the icon map as pairs (component, mask), using LauncherPrefs' array or else the
     * default_icon_map resource. The mask decides whether the component joins the system or the
     * shortcut set, and componentRemap gets the pair. Runs only while componentRemap is empty.
     */
    private static void loadComponentMap(Context context) {
        if (componentRemap.size() <= 0) {
            TypedArray maps = LauncherPrefs.getInstance(context).iconMap;
            ArrayList toolbarItems = ToolbarShortcutManager.getComponentNames(context);
            boolean needToRecycle = false;
            
            if (maps == null) {
                maps = context.getResources().obtainTypedArray(R.array.default_icon_map);
                needToRecycle = true;
            }
                   
            ComponentName systemMask = IconThemeManager.getComponentName(2);
            ComponentName shortcutMask = IconThemeManager.getComponentName(5);
            int n = maps.length();
            
            // Stepping by two treats index i as a flattened component and i + 1 as its mask, so an
            // array [A, M1, B, M2] yields the pairs A to M1 and B to M2.
            for (int i = 0; i < n; i += 2){
                String component = maps.getString(i);
                String mask = maps.getString(i + 1);
                ComponentName realComponent = ComponentName.unflattenFromString(component);
                ComponentName realMask = ComponentName.unflattenFromString(mask);
                
                if (realMask.equals(systemMask)) {
                    systemComponents.add(realComponent);
                } else if (realMask.equals(shortcutMask)) {
                    shortcutComponents.add(realComponent);

                    if (component.contains("org.ralvoto")) {
                        try {
                            // 128 is the value of PackageManager.GET_META_DATA; the call serves
                            // only to check that the package is installed.
                            PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(realComponent.getPackageName(), 128);
        
                            // A NameNotFoundException means the package is not installed, so the
                            // component is not added to ralvotoComponents.
                            if (localPackageInfo != null) {
                                ralvotoComponents.add(realComponent);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }

                // A component gets a remap entry unless its mask is one of the toolbar components.
                // Components whose name contains "org.ralvoto" always get one.
                if (!containsComponent(context, toolbarItems, realMask) || component.contains("org.ralvoto")) {
                    componentRemap.put(realComponent, realMask);
                }
            }

            // Only the array obtained here is recycled; the one from LauncherPrefs is left to its
            // owner.
            if (needToRecycle) {
                maps.recycle();
            }
        }
    }

    public static boolean isSystemComponent(ComponentName componentName) {
        return componentName != null && systemComponents.contains(componentName);
    }

    /**
     * Linear equals search; a null or empty list gives false.
     */
    private static boolean containsComponent(Context context, ArrayList mlist, ComponentName componentName) {
        if (mlist != null && mlist.size() > 0) {
            for (Iterator i$ = mlist.iterator(); i$.hasNext();) {
                if (componentName.equals((ComponentName)i$.next())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only for intents typed CustomItemInfo (from type, or from the intent's class extra when
     * type is null) whose action ends with CUSTOM_ACTION_SUFFIX but is not ACTION_CUSTOM_DEFAULT.
     */
    public static boolean isCustomAction(String type, Intent intent) {
        if (intent != null) {
            String customType = (type == null ? intent.getStringExtra("mobi.ralvoto.launcher.shortcut") : type);

            if (CustomItemInfo.class.getName().equals(customType)) {
                String action = intent.getAction();

                if (action != null && action.endsWith(IntentActions.CUSTOM_ACTION_SUFFIX)) {
                    if (!IntentActions.ACTION_CUSTOM_DEFAULT.equals(action)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * A component counts only if it is in shortcutComponents and also in ralvotoComponents. When
     * ralvotoComponents is empty, the first shortcut component asked about is added to it and
     * returns true. After that, other shortcut components that are not listed return false.
     */
    public static boolean isShortcutComponent(ComponentName componentName) {
        if (componentName != null && shortcutComponents.contains(componentName)) {
            if (ralvotoComponents.contains(componentName)) {
                return true;
            } else {
                if (ralvotoComponents.size() == 0) {
                    ralvotoComponents.add(componentName);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as findCustomItem but answers only whether a match exists; synchronizing on
     * itemsLock keeps the list stable during the scan.
     */
    private boolean hasCustomItem(ItemFilter filter) {
        synchronized (itemsLock) {
            ArrayList items = (ArrayList)itemsByType.get(CustomItemInfo.class.getName());

            if (items != null && items.size() > 0) {
                for (Iterator i$ = items.iterator(); i$.hasNext();) {
                    if (filter.matchesIntent(((ItemInfo)i$.next()).getIntent())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // A custom item is created only once per filter that matches its intent.
    private boolean isDuplicateCustomItem(String type, Intent intent) {
        // Only CustomItemInfo intents can be duplicates; every other class passes.
        if (!CustomItemInfo.class.getName().equals(type)) {
            return false;
        }

        for (Iterator i$ = itemFilters.iterator(); i$.hasNext();) {
            ItemFilter itemFilter = (ItemFilter)i$.next();

            if (itemFilter.matchesIntent(intent) && hasCustomItem(itemFilter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Iterates a snapshot from getAppInfos, so the scan runs outside itemsLock; an item is
     * returned only if its intent's component equals the one given.
     */
    private AtomItemInfo findAppItem(ComponentName componentName) {
        if (componentName != null) {
            for (Iterator i$ = getAppInfos().iterator(); i$.hasNext();) {
                AtomItemInfo atom = (AtomItemInfo)i$.next();

                if (componentName.equals(atom.getIntent().getComponent())) {
                    return atom;
                }
            }
        }

        return null;
    }

    /**
     * Flag 0 (no style extra) means no dynamic icon, so the result is null; any other flag is
     * passed to DynamicIconFactory.
     */
    public static IconProvider getIconStyle(Intent intent) {
        int flag = getIntentFlag(intent);
        return flag == 0 ? null : DynamicIconFactory.getProvider(flag);
    }

    public static int getIntentFlag(Intent intent) {
        return (intent.hasExtra(LauncherApplication.dynamicIconName) ? intent.getIntExtra(LauncherApplication.dynamicIconName, 0) : 0);
    }

    /**
     * Used by refreshShortcuts to choose pending items to draw now: true for a non-negative
     * container, container -200, a screen past Launcher.maxScreenIndex, or a desktop shortcut on a
     * screen not yet loaded.
     */
    private boolean shouldRemove(AtomItemInfo item) {
        long container = item.getContainer();

        if (container >= 0 || container == -200L || isHiddenItem(item)) {
            return true;
        }

        int screen = item.getScreen();
        if (screen > Launcher.maxScreenIndex) {
            return true;
        }

        if (isDesktopShortcut(item) && !Launcher.isScreenLoaded(screen)) {
            return true;
        }

        return false;
    }

    /**
     * Skips null items, items without a database id (-1), items already pending, and shortcuts
     * that carry a custom icon, since those have nothing to rebuild.
     */
    private void markPending(ItemInfo item) {
        if (item != null && item.getItemId() != -1L && !pendingItems.contains(item)) {
            if ((item instanceof ShortcutInfo) && (((ShortcutInfo) item).getCustomIcon() != null)) {
                // Do nothing.
            } else {
                synchronized (pendingItems) {
                    pendingItems.add(item);
                }
            }
        }
    }

    /**
     * Requires a ShortcutInfo in container -100 on a screen that WidgetDragManager.isInvalidCell
     * does not reject.
     */
    static boolean isDesktopShortcut(ItemInfo item) {
        if (item instanceof ShortcutInfo) {
            if (item.getContainer() == -100L) {
                return !WidgetDragManager.isInvalidCell(item.getScreen());
            }
        }

        return false;
    }

    final boolean isHiddenItem(ItemInfo item) {
        return item.getContainer() == -200L;
    }

    /**
     * No duplicate check: putting the same item twice lists it twice, and deleteItem's remove
     * takes out one occurrence per call.
     */
    private void putItem(ItemInfo item) {
        String type = item.getClass().getName();
        
        synchronized (itemsLock) {
            ArrayList list = (ArrayList)itemsByType.get(type);

            if (list == null) {
                list = new ArrayList();
                itemsByType.put(type, list);
            }

            list.add(item);
        }
    }

    public ArrayList getAllItems() {
        return filterItems(new AllItemsTypeFilter(this), null);
    }

    /**
     * When the icon provider requests a refresh of system icons, every item selected by the
     * default-items filter and predicate is redrawn with force.
     */
    public void addDefaultItems() {
        if (LauncherApplication.getIconProvider().shouldRefreshSystemIcons()) {
            ArrayList items = filterItems(new DefaultItemsTypeFilter(this), new DefaultItemsPredicate(this));

            if (items != null) {
                for (Iterator i$ = items.iterator(); i$.hasNext();) {
                    removeItem((ItemInfo) i$.next(), false, true);
                }
            }
        }
    }

    public ArrayList getDesktopItems() {
        return filterItems(new DesktopItemsTypeFilter(this), new DesktopItemsPredicate(this));
    }

    /**
     * Skipped while the workspace is loading or when dynamic icons need no refresh; otherwise
     * every desktop item is redrawn.
     */
    public void addShortcuts() {
        if (Launcher.isWorkspaceLoading()) {
            return;
        }

        if (!LauncherApplication.getIconProvider().shouldRefreshDynamicIcons()) {
            return;
        }

        ArrayList items = getDesktopItems();

        for (Iterator i$ = items.iterator(); i$.hasNext();) {
            removeItem((ItemInfo) i$.next(), false, true);
        }
    }

    public ArrayList getPlainItems() {
        return filterItems(new PlainItemsTypeFilter(this), null);
    }

    public ArrayList getVisibleItems() {
        return filterItems(new VisibleItemsTypeFilter(this), new VisibleItemsPredicate(this));
    }

    /**
     * setNeedsRefresh is set before redrawing so the folder rebuilds its preview instead of
     * reusing the old one.
     */
    public void openAllFolders() {
        ArrayList folders = getFolderInfos();

        for (Iterator i$ = folders.iterator(); i$.hasNext();) {
            ItemInfo folder = (ItemInfo)i$.next();
            ((FolderInfo)folder).setNeedsRefresh(true);
            removeItem(folder, false, true);
        }
    }

    /**
     * Loads wait while an item is dragged, so the drag stays smooth.
     */
    public void setDragActive(boolean active) {
        setLoadingPaused(active);
    }

    /**
     * The loader has bound everything: paused loads go on and pending icons are rebuilt.
     */
    public void onLoadFinished() {
        setLoadingPaused(false);
        refreshShortcuts();
    }

    public LauncherApplication getApplication() {
        return application;
    }

    /**
     * The item's icon is out of date (a folder preview changed): it is rebuilt and shown again.
     */
    public void updateItem(ItemInfo item) {
        removeItem(item, false, true);
    }

    public boolean isBusy() {
        return busyFlag;
    }

    /**
     * Empties openAtoms under its lock; busyFlag is reset because setBusy allows it to be true
     * only while open atoms exist.
     */
    public void clearPending() {
        synchronized (openAtoms) {
            openAtoms.clear();
        }

        busyFlag = false;
    }

    /**
     * Returns the live list, not a copy; callers iterating it should synchronize on it as this
     * class does.
     */
    public ArrayList getPendingAtoms() {
        return openAtoms;
    }

    public int getPendingCount() {
        return openAtoms.size();
    }
    
    /**
     * Loading is paused before clearing so no load completes against items that are being dropped;
     * startCaches then restarts the caches.
     */
    public void reload() {
        setLoadingPaused(true);
        clearAll();
        startCaches();
    }

    /**
     * Tries the theme's icon for the component itself, then for its mask from componentRemap.
     * Returns null when the component is null or neither is known to the theme.
     */
    public Bitmap loadIconForComponent(ComponentName component, AtomItemInfo itemInfo) {
        if (component == null) {
            return null;
        }

        Bitmap icon = null;
        
        if (appSettings.hasComponent(component)) {
            icon = application.loadIconForName(component, itemInfo);
        } else {
            ComponentName realComponent = (ComponentName) componentRemap.get(component);

            if (realComponent != null && appSettings.hasComponent(realComponent)) {
                icon = application.loadIconForName(realComponent, itemInfo);
            }
        }
        
        return icon;
    }

    public Bitmap loadIconForIntent(Intent intent, AtomItemInfo atomItem) {
        Bitmap icon = null;
        
        // Theme icons are looked up only when theming is enabled; the package manager icon is the
        // fallback in both cases.
        if (LauncherApplication.isThemeEnabled()) {
            ComponentName component = intent.getComponent();
            icon = loadIconForComponent(component, atomItem);
        }
        
        if (icon == null) {
            icon = loadIconFromIntent(intent);
        }

        return icon;
    }

    /**
     * Decoding is delegated to the callback; with no callback there is no icon.
     */
    public Bitmap loadIconFromCursor(Cursor cursor, int iconIndex) {
        ItemCallback callback = getCallback();
        return callback != null ? callback.decodeIcon(cursor, iconIndex) : null;
    }

    /**
     * uid is the hash of the intent's URI form, so the same intent always gives the same uid to
     * scaleBitmap; a null input returns null.
     */
    public Bitmap makeIconBitmap(AtomItemInfo itemInfo, Bitmap unscaled) {
        if (unscaled == null) {
            return null;
        }
        
        Intent intent = itemInfo.getIntent();
        int uid = intent.toUri(0).hashCode();
        Bitmap scaled = application.scaleBitmap(unscaled, uid, 0, itemInfo);
        return scaled;
    }
    
    /**
     * A null key returns null. Any other key without an entry gets the substitute bitmap stored
     * under defaultKey, so callers see a placeholder instead of nothing.
     */
    @Override
    public Bitmap getCachedBitmap(String key) {
        Bitmap bitmap = null;
        
        if (key == null) {
            return bitmap;
        }
        
        bitmap = (Bitmap) bitmaps.get(key);
        
        if (bitmap == null && !key.equals(defaultKey)) {
            bitmap = (Bitmap) bitmaps.get(defaultKey);
        }
        
        return bitmap;
    }

    /**
     * Scans only lists whose first element is an AppItemInfo and returns the first item whose
     * intent matches by BitmapEffects.intentsMatch; null for a null intent or no match.
     */
    public AppItemInfo findAppByIntent(Intent intent) {
        AppItemInfo item = null;
        
        if (intent == null) {
            return null;
        }
        
        synchronized (this.itemsLock) {
            for (Iterator i$ = this.itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();
                
                if ((list != null) && (list.size() > 0) && ((list.get(0) instanceof AppItemInfo))) {
                        for (Iterator i2 = list.iterator(); i2.hasNext();) {
                        ItemInfo itemInfo = (ItemInfo)i2.next();
                        if (BitmapEffects.intentsMatch(intent, itemInfo.getIntent())) {
                            return (AppItemInfo)itemInfo;
                        }
                    }
                }
            }
        }
        
        return item;
    }

    /**
     * The break leaves only the inner loop, so other lists are still scanned and a later match
     * there replaces an earlier one; null when no atom has this id.
     */
    public final AtomItemInfo findAtomById(long favoriteId) {
        AtomItemInfo item = null;
        
        synchronized (itemsLock) {
                for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList items = (ArrayList)i$.next();
                
                if ((items != null) && (items.size() > 0) && ((items.get(0) instanceof AtomItemInfo))) {
                        for (Iterator i2 = items.iterator(); i2.hasNext();) {
                        ItemInfo itemInfo = (ItemInfo)i2.next();
                        
                        if (itemInfo.getItemId() == favoriteId) {
                            item = (AtomItemInfo)itemInfo;
                            break;
                        }
                    }
                }
            }
        }
        
        return item;
    }

    /**
     * Both intent and values are required. The item is created, then filled from the cursor, and
     * only then are its container, id and flags trusted. Atoms with a database id are recorded as
     * open when hidden and marked pending while ignoreDbIcons holds. A designerInvalid extra is
     * always removed, and when true it clears the designer style first.
     */
    public ItemInfo addItemFromCursor(Intent intent, Cursor cursor, ContentValues values) {
        if (intent == null || values == null) {
            return null;
        }
        
        ItemInfo item = createItem(intent, values);
        
        if (item == null) {
            return null;
        }

        if (cursor != null) {
            item.loadFromCursor(application, cursor, values);
        }

        if (item instanceof AtomItemInfo) {
            if (item.getItemId() != -1L) {
                if (isHiddenItem(item)) {
                    addOpenItem((AtomItemInfo) item);
                }
                
                if (this.ignoreDbIcons) {
                    markPending(item);
                }
            }
            
            AtomItemInfo atom = (AtomItemInfo)item;

            if (intent.hasExtra("mobi.ralvoto.launcher.designerInvalid")) {
                if (intent.getBooleanExtra("mobi.ralvoto.launcher.designerInvalid", false)) {
                    setItemIcon(atom, null);
                }

                intent.removeExtra("mobi.ralvoto.launcher.designerInvalid");
            }

            // With dynamic styles disabled, or a provider already present, the provider is simply
            // rebuilt from the intent's style flag; otherwise assignItemStyle works the style out
            // from the component sets.
            if (!appSettings.isDynamicStyleEnabled() || atom.getIconProvider() != null) {
                IconProvider iconStyle = getIconStyle(item.getIntent());
                ((AtomItemInfo) item).setIconProvider(iconStyle);
            } else {
                assignItemStyle(atom);
            }
        }

        return item;
    }

    /**
     * Looks only at LauncherAppWidgetInfo classes accepted by WidgetTypeFilter; null when no
     * widget has this id.
     */
    public LauncherAppWidgetInfo findWidgetById(int widgetId) {
        for (Iterator i$ = filterItems(new WidgetTypeFilter(this), null).iterator(); i$.hasNext();) {
            LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo)i$.next();

            if (widget.getAppWidgetId() == widgetId) {
                return widget;
            }
        }

        return null;
    }

    /**
     * Returns the base class's drawable without binding a view; hit is passed straight to
     * loadItemDrawable.
     */
    public ListenableBitmapDrawable getBubbleDrawable(ItemInfo item, boolean hit) {
        return loadItemDrawable(item, null, hit);
    }

    /**
     * Null ResolveInfo gives null; the label comes from the package manager, with the activity
     * class name as the stated fallback.
     */
    public String getLabel(ResolveInfo cachedResInfo) {
        if (cachedResInfo == null) {
            return null;
        }
        
        String label = cachedResInfo.loadLabel(packageManager).toString();
        
        if (label == null) {
            label = cachedResInfo.activityInfo.name;
        }

        return label;
    }

    /**
     * A null mode gives null. The assigned-view mode returns just the parent, or an empty list for
     * a null parent. The assigned-page mode outside assign mode replaces each matching folder with
     * its contained items. Every other recognised mode goes through filterItems. An unrecognised
     * mode leaves both filters null, which selects every item.
     */
    public ArrayList traverseItems(TraversalMode mode, final AtomItemInfo parent, final boolean isSelectMode, final boolean isAssignMode) {
        ArrayList items = null;
        
        if (mode == null) {
            return items;
        }
        
        TypeFilter typeFilter = null;
        ItemPredicate predicate = null;
        
        if (TraversalMode.TRAVERSAL_ALL_SYSTEM.equals(mode)) {
            typeFilter = new SystemSelectTypeFilter(this);
            predicate = new SystemSelectPredicate(this, isSelectMode);
        } else if (TraversalMode.TRAVERSAL_ALL_NON_SYSTEM.equals(mode)) {
            typeFilter = new NonSystemSelectTypeFilter(this);
            predicate = new NonSystemSelectPredicate(this, isSelectMode);
        } else if (TraversalMode.TRAVERSAL_ALL_SHORTCUT.equals(mode)) {
            typeFilter = new ShortcutSelectTypeFilter(this);
            predicate = new ShortcutSelectPredicate(this, isSelectMode);
        } else if (TraversalMode.TRAVERSAL_ALL_APP.equals(mode)) {
            typeFilter = new AppSelectTypeFilter(this);
            predicate = new AppSelectPredicate(this, isSelectMode);
        } else if (TraversalMode.TRAVERSAL_ALL.equals(mode)) {
            typeFilter = new AllSelectTypeFilter(this);
            predicate = new AllSelectPredicate(this, isSelectMode);
        } else if (TraversalMode.TRAVERSAL_ASSIGNED_VIEW.equals(mode)) {
            // Only the item being designed.
            items = new ArrayList();
            if (parent != null) {
                items.add(parent);
            }
            return items;
        } else if (TraversalMode.TRAVERSAL_ASSIGNED_PAGE.equals(mode)) {
            typeFilter = new PageSelectTypeFilter(this, isAssignMode);
            predicate = new PageSelectPredicate(this, isSelectMode, isAssignMode, parent);

            // In assign mode the page mode falls through to filterItems, so folders appear as
            // themselves rather than their contents.
            if (!isAssignMode) {
                items = new ArrayList();

                synchronized (itemsLock) {
                    for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                        ArrayList list = (ArrayList)i$.next();

                        if (list != null) {
                            if (list.size() > 0) {
                                if (typeFilter == null || typeFilter.accept((ItemInfo)list.get(0))) {
                                    for (Iterator i$2 = list.iterator(); i$2.hasNext();) {
                                        ItemInfo item = (ItemInfo)i$2.next();

                                        if (predicate.matches(item)) {
                                            // Folders contribute their contents instead of themselves.
                                            if (item instanceof FolderInfo) {
                                                items.addAll(((FolderInfo)item).getItems());
                                            } else {
                                                items.add(item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return items;
            }
        }

        items = filterItems(typeFilter, predicate);
        return items;
    }

    /**
     * Same mode mapping as traverseItems but with the traversal filters and no folder expansion. A
     * null or unrecognised mode leaves both filters null, so every item is returned rather than
     * null.
     */
    public ArrayList traverseItemsFrom(TraversalMode mode, final ItemInfo parent) {
        TypeFilter typeFilter = null;
        ItemPredicate predicate = null;
        
        if (TraversalMode.TRAVERSAL_ALL_SYSTEM.equals(mode)) {
            typeFilter = new SystemTraversalTypeFilter(this);
            predicate = new SystemTraversalPredicate(this);
        } else if (TraversalMode.TRAVERSAL_ALL_NON_SYSTEM.equals(mode)) {
            typeFilter = new NonSystemTraversalTypeFilter(this);
            predicate = new NonSystemTraversalPredicate(this);
        } else if (TraversalMode.TRAVERSAL_ALL_SHORTCUT.equals(mode)) {
            typeFilter = new ShortcutTraversalTypeFilter(this);
            predicate = new ShortcutTraversalPredicate(this);
        } else if (TraversalMode.TRAVERSAL_ALL_APP.equals(mode)) {
            typeFilter = new AppTraversalTypeFilter(this);
            predicate = new AppTraversalPredicate(this);
        } else if (TraversalMode.TRAVERSAL_ALL.equals(mode)) {
            typeFilter = new AllTraversalTypeFilter(this);
            predicate = new AllTraversalPredicate(this);
        } else if (TraversalMode.TRAVERSAL_ASSIGNED_VIEW.equals(mode)) {
            ArrayList items = new ArrayList();
            if (parent != null) {
                items.add(parent);
            }
            return items;
        } else if (TraversalMode.TRAVERSAL_ASSIGNED_PAGE.equals(mode)) {
            typeFilter = new PageTraversalTypeFilter(this);
            predicate = new PageTraversalPredicate(this, parent);
        }
        

        ArrayList items = filterItems(typeFilter, predicate);
        return items;
    }

    /**
     * When the last pending item goes while ignoreDbIcons is on, the flag is saved as false so
     * later loads read icons from the database again.
     */
    public final void removePending(AtomItemInfo item) {
        if (!pendingItems.contains(item)) {
            return;
        }

        synchronized (pendingItems) {
            pendingItems.remove(item);

            if (ignoreDbIcons && pendingItems.size() <= 0) {
                saveIgnoreDbIcons(false);
            }
        }
    }

    /**
     * Only styles 1 and 2 are written into the intent; any other value removes the extra. Choosing
     * 2 for one item sets every other desktop item to 0 and redraws it marked pending, and the
     * nested call with 0 does not recurse further. The item is always marked pending and given the
     * provider for the requested style, even when the style was unchanged.
     */
    public void setItemStyle(AtomItemInfo item, final int style) {
        Intent intent = item.getIntent();
        int dynamicStyle = intent.getIntExtra(LauncherApplication.dynamicIconName, 0);

        if (dynamicStyle != style) {
            if (style > 0 && style <= 2) {
                intent.putExtra(LauncherApplication.dynamicIconName, style);

                // Only one item may carry style 2.
                if (style == 2) {
                    ArrayList atoms = getDesktopItems();
                    if (atoms != null) {
                        for (Iterator i$ = atoms.iterator(); i$.hasNext();) {
                            ItemInfo atom = (ItemInfo)i$.next();
                            if (atom != item) {
                                setItemStyle((AtomItemInfo)atom, 0);
                                removeItem((ItemInfo)atom, true, true);
                            }
                        }
                    }
                }
            } else {
                intent.removeExtra(LauncherApplication.dynamicIconName);
            }
        }

        markPending(item);

        IconProvider iconStyle = DynamicIconFactory.getProvider(style);
        item.setIconProvider(iconStyle);
    }

    /**
     * A null style clears the designer settings and falls back to the automatic style; either way
     * the stored icon is marked out of date.
     */
    public void setItemIcon(AtomItemInfo itemInfo, IconStyleSettings style) {
        itemInfo.setIconStyle(style);
        application.getBinder().applyIconStyleSettings(itemInfo, style);
        
        if (style == null) {
            assignItemStyle(itemInfo);
        }
        
        markPending(itemInfo);
    }
    
    /**
     * The title is set first so the forced redraw that follows shows it; passing true marks the
     * stored icon pending.
     */
    public void setItemTitle(AtomItemInfo item, String newTitle) {
        item.setTitle(newTitle);
        removeItem(item, true, true);
    }

    /**
     * The cached drawable is invalidated first, so the non-forced reload that follows cannot reuse
     * the stale one.
     */
    public void removeItemView(BubbleTextView view) {
        Object tag = view.getTag();

        if (tag instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) tag;
            invalidateItem(item);
            updateItemView(view, false);
        }
    }

    /**
     * A null view or a tag that is not an ItemInfo does nothing. Forced updates fetch the drawable
     * directly and apply it. Otherwise folders take the base class drawable at once, and every
     * other item loads asynchronously with the view bound.
     */
    public void updateItemView(BubbleTextView view, boolean force) {
        if (view == null) {
            return;
        }

        Object tag = view.getTag();

        if (tag == null || !(tag instanceof ItemInfo)) {
            return;
        }

        ItemInfo item = (ItemInfo)tag;

        if (force) {
            ListenableBitmapDrawable bfd = getItemDrawable(item);
            applyDrawable(bfd, item, view);
        } else {
            if (item instanceof FolderInfo) {
                ListenableBitmapDrawable bfd = super.getItemDrawable(item);
                applyDrawable(bfd, (ItemInfo) item, view);
            } else {
                loadItemDrawable((ItemInfo)item, view, false);
            }
        }
    }

    /**
     * Items not yet written (id -1) get their update posted with a 100 ms delay instead of
     * immediately; with no callback nothing is sent.
     */
    public void updateItemValues(ItemInfo itemInfo, ContentValues values) {
        ItemCallback callback = getCallback();

        if (callback == null) {
            return;
        }

        if (itemInfo.getItemId() != -1L) {
            callback.postUpdate(itemInfo, values);
        } else {
            callback.postUpdateDelayed(itemInfo, values, 100L);
        }
    }

    /**
     * For atoms, the drawable goes to every bound view. Then, if the atom sits on its folder's
     * first page, the folder preview is refreshed: cleared while the workspace is loading, or else
     * invalidated and redrawn.
     */
    public void setItemDrawable(ItemInfo item, ListenableBitmapDrawable bfd) {
        ArrayList views = item.getViews();
        
        if (item instanceof AtomItemInfo) {
            if (views != null && bfd != null) {
                for (Iterator i$ = views.iterator(); i$.hasNext();) {
                    ((BubbleTextView)i$.next()).setBitmapDrawable(bfd);
                }
            }

            FolderInfo folder = findFolderFor((AtomItemInfo) item);
            if (folder != null) {
                folder.setNeedsRefresh(true);
                if (folder.isOnFirstPage((AtomItemInfo) item)) {
                    if (Launcher.isWorkspaceLoading()) {
                        setItemDrawable((ItemInfo)folder, null);
                    } else {
                        invalidateItem((ItemInfo)folder);
                        getBubbleDrawable(folder, false);
                    }
                }
            }
        } else if (item instanceof FolderInfo) {
            if (views == null) {
                return;
            }

            if (views == null || views == null) {
                return;
            }

            // Each view of a folder gets the drawable, or null when none is given.
            for (Iterator i$ = views.iterator(); i$.hasNext();) {
                if (bfd != null) {
                    ((BubbleTextView)i$.next()).setBitmapDrawable(bfd);
                } else {
                    ((BubbleTextView)i$.next()).setBitmapDrawable(null);
                }
            }
        }
    }

    /**
     * Order matters: pending work is cancelled and the cache entry invalidated before
     * getBubbleDrawable, so the reload cannot return the old drawable.
     */
    public void removeItem(ItemInfo item, boolean markAsPending, boolean force) {
        cancelWork(item);

        if (markAsPending) {
            markPending(item);
        }
        
        invalidateItem(item);
        
        getBubbleDrawable(item, force);
    }

    public void setCallback(ItemCallback callback) {
        callbackRef = new WeakReference(callback);
    }
    
    /**
     * Forwards icon changes to the callback only while it is still alive.
     */
    @Override
    public void setDrawable(ListenableBitmapDrawable bfd) {
        if (callbackRef != null) {
            ItemCallback callback = (ItemCallback)callbackRef.get();
            
            if (callback != null) {
                callback.onIconChanged(bfd);
            }
        }
    }

    /**
     * Nothing happens without an item or drawable. setDisplayed brackets the work so the drawable
     * is flagged while it is being applied. Pending placeholders go only to the given view. A
     * final drawable applied to a view also clears the preview of the folder whose first page
     * shows the item. Without a view it is pushed to all of the item's views.
     */
    @Override
    protected void applyDrawable(ListenableBitmapDrawable bfd, ItemInfo item, BubbleTextView view) {
        if (item == null) {
            return;
        }

        if (bfd == null) {
            return;
        }

        setDisplayed(bfd, true);

        if (bfd instanceof PendingBitmapDrawable) {
            if (view != null) {
                view.setBitmapDrawable(bfd);
            }
        } else {
            if (view != null) {
                view.setBitmapDrawable(bfd);

                if (item instanceof AtomItemInfo) {
                    FolderInfo folder = findFolderFor((AtomItemInfo) item);
                    
                    if (folder != null) {
                        if (folder.isOnFirstPage((AtomItemInfo) item)) {
                            setItemDrawable((ItemInfo)folder, null);
                        }
                    }
                }
            } else {
                setItemDrawable(item, bfd);
            }
        }

        setDisplayed(bfd, false);
    }

    /**
     * Empty or invalid folders are deleted and true is returned; otherwise the folder is kept and
     * false is returned.
     */
    public boolean refreshFolder(FolderInfo folderInfo) {
        if (folderInfo.isEmpty() || folderInfo.isInvalid()) {
            deleteItem(folderInfo);
            return true;
        }
        
        return false;
    }

    /**
     * Negative containers never belong to a folder; otherwise the first folder whose own container
     * equals the item's container is returned.
     */
    public FolderInfo findFolderFor(AtomItemInfo item) {
        long container = item.getContainer();

        if (container < 0) {
            return null;
        }

        for (Iterator i$ = getFolderInfos().iterator(); i$.hasNext();) {
            ItemInfo folderInfo = (ItemInfo)i$.next();

            if (folderInfo.getContainer() == container) {
                return (FolderInfo)folderInfo;
            }
        }

        return null;
    }

    /**
     * Only the first application item whose intent matches is invalidated, found under itemsLock;
     * it stays registered in itemsByType.
     */
    public void removeAppItem(Intent intent) {
        if (intent == null) {
            return;
        }

        ItemInfo atomItem = null;
        
        synchronized (itemsLock) {
            ArrayList list = (ArrayList)itemsByType.get(AppItemInfo.class.getName());

            if (list != null) {
                for (Iterator i$ = list.iterator(); i$.hasNext();) {
                    ItemInfo itemInfo = (ItemInfo)i$.next();
                    if (BitmapEffects.intentsMatch(itemInfo.getIntent(), intent)) {
                        atomItem = itemInfo;
                        break;
                    }
                }
            }
        }

        if (atomItem != null) {
            invalidateItem(atomItem);
        }
    }

    /**
     * A null icon writes nothing; when ItemInfo.putIcon accepts the bitmap, the intent's URI is
     * stored with it and sent through updateItemValues.
     */
    public void saveIcon(AtomItemInfo item, Bitmap icon) {
        ContentValues values;
        
        if (icon != null) {
            values = new ContentValues();
        } else {
            return;
        }
        
        if (ItemInfo.putIcon(values, icon)) {
            values.put("intent", item.getIntent().toUri(0));
            updateItemValues(item, values);
        }
    }

    /**
     * Resolves the toolbar component for the intent and asks the application for its icon, falling
     * back to a lookup by index. An exception from that fallback is swallowed, leaving null.
     */
    public Bitmap loadCachedIcon(AtomItemInfo item) {
        Bitmap unscaled = null;
        
        if (item == null) {
            return unscaled;
        }
        
        Intent intent = item.getIntent();
        final ComponentName realName = ToolbarShortcutManager.getComponentName(application, intent);

        if (realName == null) {
            return unscaled;
        }

        unscaled = application.loadIconForName(realName, item);

        if (unscaled == null) {
            try {
                unscaled = application.loadIconForComponent(ToolbarShortcutManager.getIndexByPackage(realName.getClassName()), item, realName);
            } catch (Exception e) {
                // Do nothing...
            }
        }

        return unscaled;
    }

    /**
     * The first filter that accepts the intent decides: its custom item is returned, or null if
     * none is registered, and later filters are not tried.
     */
    public ItemInfo findItemByFilter(Intent intent) {
        for (Iterator i$ = itemFilters.iterator(); i$.hasNext();) {
            ItemFilter filter = (ItemFilter)i$.next();

            if (filter.matchesIntent(intent)) {
                return findCustomItem(filter);
            }
        }

        return null;
    }
    
    /**
     * Runs only when a cache is open: its files are deleted (errors ignored), then it is reopened
     * empty in the same directory.
     */
    @Override
    public void resetDiskCache() {
        synchronized (diskLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    diskCache.delete();
                } catch (IOException e) {
                    // Do nothing.
                }

                diskCache = null;
                diskCacheClosed = true;
                openDiskCache();
            }
        }
    }

    /**
     * True persists the flag through saveIgnoreDbIcons; false does not write but reloads the
     * stored value, which may itself be true.
     */
    public void setIgnoreDbIcons(boolean save) {
        if (save) {
            saveIgnoreDbIcons(true);
        } else {
            ignoreDbIcons = application.getSharedPreferences("ignoreDBIconSetting", Context.MODE_PRIVATE).getBoolean("ignoreDBIcon", false);
        }
    }
    
    public boolean hasComponentMapping(ComponentName componentName) {
        return componentRemap.containsKey(componentName);
    }

    /**
     * Same lookup as loadIconForIntent but without checking whether theming is enabled.
     */
    public Bitmap getIconBitmap(AtomItemInfo atomItem) {
        Intent intent = atomItem.getIntent();
        ComponentName component = intent.getComponent();
        Bitmap bitmap = loadIconForComponent(component, atomItem);
        
        if (bitmap == null) {
            bitmap = loadIconFromIntent(intent);
        }
        
        return bitmap;
    }

    public ItemInfo createItemFromIntent(Intent intent) {
        return intent != null ? createItem(intent, null) : null;
    }
    
    /**
     * Null when no application item has this component or the item is not inside a folder.
     */
    public String getFolderTitle(ComponentName componentName) {
        AtomItemInfo itemInfo = findAppItem(componentName);

        if (itemInfo != null) {
            FolderInfo folder = findFolderFor(itemInfo);
            return folder != null ? folder.getTitle() : null;
        }

        return null;
    }

    @Override
    protected void initDiskCache() {
        super.initDiskCache();
        openDiskCache();
    }

    private void openDiskCache() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        
        synchronized (diskLock) {
            try {
                // App version 1, one value per entry and at most 1048576 bytes. An IOException
                // leaves diskCache null, but the flag is still cleared and waiters are woken, so
                // users must check for null.
                diskCache = DiskLruCache.open(cacheDir, 1, 1, 1048576L);
            } catch (IOException e) {
                diskCache = null;
            }

            diskCacheClosed = false;
            diskLock.notifyAll();
        }
    }
    
    @Override
    protected void closeDiskCache() {
        // Closing errors are ignored; diskCache is nulled only after a successful close of an open
        // cache.
        super.closeDiskCache();
        
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                        diskCache = null;
                    }
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }
    
    @Override
    protected void flushDiskCache() {
        super.flushDiskCache();
        
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }
    
    /**
     * commit writes synchronously, so the stored value is in place when this returns.
     */
    public final void saveIgnoreDbIcons(boolean save) {
        ignoreDbIcons = save;
        SharedPreferences preferences = application.getSharedPreferences("ignoreDBIconSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ignoreDBIcon", save);
        editor.commit();
    }

    public void addOpenItem(AtomItemInfo start) {
        synchronized (openAtoms) {
            openAtoms.add(start);
        }
    }

    /**
     * Asking to become busy with no open atoms forces the flag to false.
     */
    public void setBusy(boolean busy) {
        if (busy && openAtoms.size() <= 0) {
            busyFlag = false;
            return;
        }

        if (busyFlag != busy) {
            busyFlag = busy;
        }
    }
    
    /**
     * A clean intent carries no class extra, so createItem would treat it as an application item
     * rather than a folder.
     */
    public Intent createFolderIntent(boolean clean) {
        Intent intent = new Intent();
        
        if (!clean) {
            intent.putExtra("mobi.ralvoto.launcher.shortcut", FolderInfo.class.getName());
        }
        
        return intent;
    }

    /**
     * A themed icon is returned as loaded; only the package manager fallback is scaled, with style
     * 0 and the intent URI hash as uid. A null intent returns null.
     */
    public Bitmap getIconOrFallback(AtomItemInfo item) {
        Intent intent = item.getIntent();
        Bitmap bitmap = null;
        
        if (intent != null) {
            bitmap = loadIconForComponent(intent.getComponent(), item);

            if (bitmap == null) {
                bitmap = loadIconFromIntent(intent);    
                int style = 0;
                int uid = intent.toUri(0).hashCode();
                bitmap = application.scaleBitmap(bitmap, uid, style, item);
            }
        }
        
        return bitmap;
    }

    @Override
    public ListenableBitmapDrawable getItemDrawable(ItemInfo item) {
        return super.getItemDrawable(item);
    }

    public String getActivityLabel(Intent intent) {
        return intent == null ? null : getLabel(packageManager.resolveActivity(intent, 0));
    }

    /**
     * Resolves the intent's activity and converts its icon to a bitmap; an OutOfMemoryError during
     * conversion yields null, as does an unresolved intent.
     */
    public Bitmap loadIconFromIntent(Intent intent) {
        ResolveInfo info = packageManager.resolveActivity(intent, 0);

        if (info != null) {
            try {
                return BitmapEffects.drawableToBitmap(info.loadIcon(packageManager));
            } catch (OutOfMemoryError e) {
                // Do nothing.
            }
        }

        return null;
    }

    /**
     * Atoms load their badged icon and other items their plain one. An icon effect, when needed,
     * takes precedence, so a designer style is applied only to atoms without an effect. If the
     * effect returns null the unaltered icon is kept.
     */
    @Override
    public Bitmap loadItemIcon(ItemInfo item) {
        Bitmap bitmap = null;

        if (item != null) {
            bitmap = item instanceof AtomItemInfo ? ((AtomItemInfo) item).loadBadgedIcon(application, this)
                    : item.loadIcon(application, this);

            if (bitmap != null && item instanceof AtomItemInfo && ((AtomItemInfo) item).needsIconEffect()) {
                Bitmap effected = BitmapEffects.applyIconEffect(bitmap);

                if (effected != null) {
                    bitmap = effected;
                }
            } else if (bitmap != null && item instanceof AtomItemInfo && ((AtomItemInfo) item).getIconStyle() != null) {
                // The icon designer's style, drawn as its preview shows it.
                IconRule rule = new IconRule();
                IconStyleSettings.applyTo(((AtomItemInfo) item).getIconStyle(), rule);
                bitmap = LauncherApplication.decorateIcon(bitmap, rule);
            }
        }

        return bitmap;
    }

    @Override
    protected String getItemKey(ItemInfo item) {
        // The instanceof test also rejects null; the key is the item's hashCode as a string.
        return item instanceof ItemInfo ? String.valueOf(item.hashCode()) : null;
    }

    public void removeOpenItem(AtomItemInfo start) {
        synchronized (openAtoms) {
            openAtoms.remove(start);
        }
    }

    /**
     * System components get style 1. Accepted shortcut components get style 2 when there are no
     * desktop items or this item is one of them, and 0 otherwise. Other items drop any style
     * extra, and items without one are left alone.
     */
    public void assignItemStyle(AtomItemInfo item) {
        Intent intent = item.getIntent();
        
        if (isSystemComponent(intent.getComponent())) {
            setItemStyle(item, 1);
        } else if (isShortcutComponent(intent.getComponent())) {
            ArrayList atoms = getDesktopItems();
            
            if (atoms.size() <= 0 || atoms.contains(item)) {
                setItemStyle(item, 2);
            } else {
                setItemStyle(item, 0);
            }
        } else if (intent.hasExtra(LauncherApplication.dynamicIconName)) {
            setItemStyle(item, 0);
        }
    }

    /**
     * Teardown order: pending entry, queued work, folder children, registry list, open atoms,
     * cache entry, and finally the database delete, which runs only for saved items with a live
     * callback.
     */
    public void deleteItem(ItemInfo item) {
        if (item == null) {
            return;
        }
        
        if (item.getItemId() != -1L && item instanceof AtomItemInfo) {
            removePending((AtomItemInfo) item);
        }

        cancelWork(item);

        if (item instanceof FolderInfo) {
            ((FolderInfo)item).removeAllItems();
        }
        
        synchronized (itemsLock) {
            String type = item.getClass().getName();
            ArrayList list = (ArrayList)itemsByType.get(type);
            
            if (list != null) {
                list.remove(item);
            }
        }
        
        // The cast is reached only when openAtoms holds this item, and addOpenItem stores only
        // AtomItemInfo objects.
        if (openAtoms.contains(item)) {
            removeOpenItem((AtomItemInfo) item);
        }

        invalidateItem(item);

        if (item.getItemId() != -1L) {
            ItemCallback callback = getCallback();
            if (callback != null) {
                callback.deleteItemAsync(application, item);
            }
        }
    }

    private ItemCallback getCallback() {
        return callbackRef != null ? (ItemCallback)callbackRef.get() : null;
    }
    
    /**
     * The clone gets id -1 so it is treated as not yet saved, and it is registered like a new
     * item; a clone failure returns null.
     */
    public ItemInfo cloneItem(ItemInfo origin) {
        if (origin != null) {
            try {
                ItemInfo clone = origin.cloneItem();
                
                if (clone != null) {
                    clone.setItemId(-1L);
                    putItem(clone);
                }
                
                return clone;
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * Unsaved items and pending items get null so their icons are rebuilt. A stored icon whose
     * width differs from the current icon width is discarded for the same reason.
     */
    public Bitmap getCachedIcon(ItemInfo item) {
        Bitmap bitmap = null;
        
        if (item != null) {
            long favoriteId = item.getItemId();
            
            if (favoriteId == -1L || pendingItems.contains(item)) {
                return bitmap;
            }

            ItemCallback callback = getCallback();
            
            if (callback != null) {
                bitmap = callback.loadIcon(favoriteId);
                
                if (bitmap != null) {
                    if (bitmap.getWidth() != BitmapEffects.getIconWidth()) {
                        bitmap = null;
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Works on a copy of pendingItems, since drawing can call removePending and change the list
     * mid-loop. Only uncached atoms that shouldRemove selects are drawn.
     */
    public void refreshShortcuts() {
        if (ignoreDbIcons && pendingItems.size() > 0) {
            ArrayList pendingClones = (ArrayList)pendingItems.clone();
            
            for (Iterator i$ = pendingClones.iterator(); i$.hasNext();) {
                ItemInfo itemInfo = (ItemInfo) i$.next();
                
                if (!isItemCached(itemInfo) 
                        && itemInfo instanceof AtomItemInfo 
                        && shouldRemove((AtomItemInfo) itemInfo)) {
                    getBubbleDrawable(itemInfo, false);
                }
            }
        }
    }

    /**
     * The substitute icon is scaled and stored under defaultKey for getCachedBitmap's fallback.
     * The folder icon, when available, is stored under FolderInfo's class name and also fixes
     * FolderInfo's icon size.
     */
    public void loadDefaultIcons() {
        Bitmap bitmap = BitmapFactory.decodeResource(application.getResources(), R.drawable.icon_apphub_substitute);
        bitmap = application.scaleBitmap(bitmap, 1, 0, null);
        addBitmapToCache(defaultKey, bitmap);

        bitmap = BitmapFactory.decodeResource(application.getResources(), R.drawable.icon_apphub_substitute);
        bitmap = application.scaleBitmap(bitmap, 1, 0, null);

        Bitmap icon = application.loadCachedIcon(3, null);
        if (icon != null) {
            addBitmapToCache(FolderInfo.class.getName(), icon);
            FolderInfo.setIconSize(icon.getWidth(), icon.getHeight());
        }
    }

    public final ArrayList getEnabledItems() {
        return filterItems(new EnabledItemsTypeFilter(this), null);
    }

    public final ArrayList getSystemItems() {
        return filterItems(new SystemItemsTypeFilter(this), new SystemItemsPredicate(this));
    }

    public final ArrayList getNonSystemItems() {
        return filterItems(new NonSystemItemsTypeFilter(this), null);
    }

    public final ArrayList getShortcutItems() {
        return filterItems(new ShortcutItemsTypeFilter(this), new ShortcutItemsPredicate(this));
    }

    public final ArrayList getLinkedItems() {
        return filterItems(new LinkedItemsTypeFilter(this), new LinkedItemsPredicate(this));
    }

    public final ArrayList getHiddenItems() {
        return filterItems(new HiddenItemsTypeFilter(this), new HiddenItemsPredicate(this));
    }

    public final ArrayList getTempItems() {
        return filterItems(new TempItemsTypeFilter(this), new TempItemsPredicate(this));
    }

    /**
     * Like the getters below, this tests only each list's first element with instanceof, so lists
     * of subclasses are included as well.
     */
    public final ArrayList getDockbarItems() {
        ArrayList items = new ArrayList();
        
        synchronized (itemsLock) {
            for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();
                
                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof DockbarItemInfo) {
                        items.addAll(list);
                    }
                }
            }
        }
        
        return items;
    }

    public final ArrayList getShortcutInfos() {
        ArrayList items = new ArrayList();

        synchronized (itemsLock) {
            for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();

                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof ShortcutInfo) {
                        items.addAll(list);
                    }
                }
            }
        }

        return items;
    }

    public final ArrayList getAppInfos() {
        ArrayList items = new ArrayList();
        
        synchronized (itemsLock) {
            for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();

                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof AppItemInfo) {
                        items.addAll(list);
                    }
                }
            }
        }
        
        return items;
    }

    public final ArrayList getAtomItems() {
        ArrayList items = new ArrayList();
        
        synchronized (itemsLock) {
            for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();

                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof AtomItemInfo) {
                        items.addAll(list);
                    }
                }
            }
        }
        
        return items;
    }

    public final ArrayList getSpecialItems() {
        return filterItems(new SpecialItemsTypeFilter(this), null);
    }
    
    public final ArrayList getFolderInfos() {
        ArrayList items = new ArrayList();

        synchronized (itemsLock) {
            for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();

                if ((list != null) && (list.size() > 0)) {
                    if ((list.get(0) instanceof FolderInfo)) {
                        items.addAll(list);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Each list is emptied before the map is cleared, so anyone still holding a list sees it
     * empty. Open atoms and the bitmap caches are cleared too, but pendingItems is left as it is.
     */
    public void clearAll() {
        synchronized (itemsLock) {
            for (Iterator i$ = itemsByType.values().iterator(); i$.hasNext();) {
                ArrayList list = (ArrayList)i$.next();
                list.clear();
            }
            
            itemsByType.clear();
        }

        clearPending();
        clearCaches();
    }
}
