package cn.belrotor.launcher2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.belrotor.fmquicksearch.SearchActivity;
import cn.belrotor.launcher2.garden.GardenView;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.AboutUsActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LockManager;
import cn.belrotor.launcher2.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * The home screen. It owns the drag layer, the workspace with its folder panel, the hidden-apps
 * garden, the task switcher and the widget host, binds the model's items into views and keeps
 * the screen-wide state (task mode, edit mode, settings) that the views read statically.
 */
public class Launcher extends Activity implements BindCallbacks, FolderListener,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    public static final String ACTION_APP_CRASHED = "cn.belrotor.launcher2.action.APP_CRASHED";

    /** Host id of the widget page; LauncherDatabaseHelper allocates widget ids with the same id. */
    static final int APPWIDGET_HOST_ID = 1024;
    private static final int REQUEST_PICK_SHORTCUT = 1;
    private static final int REQUEST_CREATE_SHORTCUT = 2;
    private static final int REQUEST_PICK_THEME = 3;
    private static final int REQUEST_PICK_APPWIDGET = 4;
    private static final int REQUEST_CREATE_APPWIDGET = 5;
    private static final int REQUEST_UNLOCK_APP = 6;
    private static final int REQUEST_DESIGN_ICON = 7;
    public static final int MENU_THEMES = 1;
    public static final int MENU_GUIDE = 2;
    public static final int MENU_SETTINGS = 3;

    // Desktop pages. Stored page numbers are 1-based (0 is the dock), so they run up to
    // MAX_SCREENS and the loader's grids need MAX_SCREENS + 1 rows.
    static final int MAX_SCREENS = 11;
    static final int FIRST_SCREEN = 0;
    static final int LAST_SCREEN = MAX_SCREENS - 1;
    static final int maxScreenCount = MAX_SCREENS;
    public static int maxScreenIndex = MAX_SCREENS;
    static int screenCount = MAX_SCREENS + 1;
    static int pageCount = MAX_SCREENS + 1;
    public static int maxGardenPages = 5;

    // Folders: folderItemsPerRow pages of folderCellCountX x folderCellCountY icons.
    static final int folderItemsPerRow = 3;
    static int folderCellCountX = 3;
    static int folderCellCountY = 3;
    static int maxScreens = folderItemsPerRow;
    static int rowCount = folderCellCountY;

    // Desktop grid (garden pages use the same), from the icon row and column settings.
    public static int cellCountX = 4;
    public static int cellCountY = 4;
    public static int gardenCellCountX = 4;
    static int taskbarCellCount = 4;

    // widget_layer_mode: 0 and 1 layered widget pages, 2 one scrolling page, 3 no widget page.
    static int widgetLayoutMode = 3;
    static int layoutMode = 3;

    static boolean animationsEnabled = true;
    static boolean offscreenEnabled = true;
    static int badgeStyle = 0;
    static int defaultTextColor = Color.WHITE;
    static int titleColor = Color.WHITE;
    static float fontScale = 1.0f;
    public static int fontColor = -2;
    public static float fontSizeRate = 1.0f;
    static DisplayMetrics displayMetrics;

    // Widget page state: state 1 is the search page, subState 1 its keyboard shown.
    static int state = 0;
    static int subState = 0;
    static int stateExtra = 0;

    // One lock manager under the names its callers use.
    public static LockManager sLockManager;
    public static LockManager gardenLock;
    public static LockManager passwordGuard;

    /** Installed plugin packages and their broadcast receivers. */
    static final Map<String, String> pluginReceiverMap = new HashMap<String, String>();
    static long lastShortcutRequestTime = 0;
    static String lastShortcutRequestClass = "";

    private static Context appContext;
    private static boolean taskMode;
    private static boolean editMode;
    private static boolean taskLayout;
    private static boolean blurEnabled;
    private static boolean searchPageEnabled = true;
    private static volatile boolean workspaceLoading = true;
    private static volatile int loadedScreenCount = 0;

    LayoutInflater inflater;
    View rootView;
    ModelUpdater modelUpdater;

    private LauncherModel model;
    private Handler handler;
    private UsageCollector usageCollector;
    private DragLayer dragLayer;
    private DragController dragController;
    private Workspace workspace;
    private FolderLayout folder;
    private GardenView garden;
    private TaskView taskView;
    private LauncherAppWidgetHost appWidgetHost;
    private PluginPages pluginPages;
    private AppWidgetManager appWidgetManager;
    private SensorManager sensorManager;
    private WorkspaceTiltListener tiltListener;
    private boolean sensorEnabled;
    private boolean vibrationEnabled;
    private View openFolderIcon;
    private SwitchbarLayout observedSwitchbar;
    private boolean gardenShown;
    private boolean resumeDone;
    private boolean loadingFinished;
    private boolean waitingForResult;
    private boolean sortPending;
    private int targetIndex = -1;
    private int pendingAppWidgetId;
    private final ClockTickReceiver clockTicker = new ClockTickReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // A launcher made again (after a rotation) starts with the task switcher closed.
        taskLayout = false;
        displayMetrics = getResources().getDisplayMetrics();
        inflater = getLayoutInflater();
        loadSettings();
        // The workspace measures itself only once the grid is known.
        if (LauncherPrefs.alternateLayout) {
            GridConfig.initAlternateLayout(this);
        } else {
            GridConfig.initLayout(this);
        }

        LauncherApplication app = (LauncherApplication) getApplication();
        model = app.bindLauncher(this);
        model.setLauncher(this);
        handler = new LauncherHandler(this);
        usageCollector = new UsageCollector();
        usageCollector.attach(this);
        modelUpdater = new ModelUpdater(this);
        // The launcher's one lock (its default key files and the applock_mode setting).
        sLockManager = new LockManager(this, null, null);
        gardenLock = sLockManager;
        passwordGuard = sLockManager;

        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        appWidgetHost.startListening();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        tiltListener = new WorkspaceTiltListener(this);

        setContentView(R.layout.launcher);
        setupViews();
        AboutUsActivity.setLauncher(this);
        scanPlugins();
        pluginPages = new PluginPages(this, appWidgetHost);

        model.startLoaderTask(this);
        model.restartLoader(this, true);
    }

    /** Reads the statics that the views take from the home settings. */
    private void loadSettings() {
        SharedPreferences prefs = SettingsHelper.getInstance(this).getPreferences();
        LauncherPrefs launcherPrefs = LauncherPrefs.getInstance(this);
        fontSizeRate = prefs.getFloat("font_size_rate", 1.0f);
        fontScale = fontSizeRate;
        fontColor = prefs.getInt("font_color", -2);
        // -2 is the "default colour" choice of the font colour settings.
        defaultTextColor = fontColor == -2 ? LauncherApplication.getIconProvider().getLabelColor() : fontColor;
        titleColor = defaultTextColor;
        animationsEnabled = prefs.getBoolean("effects_ani_switch", true);
        blurEnabled = prefs.getBoolean("effects_blur_switch", false);
        searchPageEnabled = prefs.getBoolean("searching_page_enable", true);
        layoutMode = prefs.getInt("widget_layer_mode", 3);
        widgetLayoutMode = layoutMode;
        sensorEnabled = prefs.getBoolean("sensor_switch", true);
        vibrationEnabled = prefs.getBoolean("touch_vibration_switch", true);
        cellCountX = launcherPrefs.columnCount > 0 ? launcherPrefs.columnCount : cellCountX;
        cellCountY = launcherPrefs.rowCount > 0 ? launcherPrefs.rowCount : cellCountY;
        gardenCellCountX = cellCountX;
        taskbarCellCount = launcherPrefs.taskbarCellCount > 0 ? launcherPrefs.taskbarCellCount : taskbarCellCount;
    }

    private void setupViews() {
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        rootView = dragLayer;
        dragController = DragController.getInstance();
        dragController.setDragLayer(dragLayer);

        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.setLauncher(this);
        workspace.setDragController(dragController);
        workspace.setOnLongClickListener(this);
        folder = (FolderLayout) findViewById(R.id.folder);
        folder.setWorkspace(workspace);
        folder.setDragController(dragController);
        folder.setOnLongClickListener(this);
        workspace.setWidgetContainerVisible(layoutMode != 3);
        workspace.getWidgetContainer().setSearchViewVisible(searchPageEnabled);

        garden = (GardenView) findViewById(R.id.garden);
        garden.setLauncher(this);
        garden.setWorkspace(workspace);
        garden.setDragController(dragController);
        garden.setOnLongClickListener(this);
        garden.setGardenBackground(getResources().getColor(R.color.b1_garden_background));

        taskView = (TaskView) findViewById(R.id.task_view);
        taskView.bindViews(taskView);
        taskView.setLauncher(this);
        taskView.setTaskBackgroundColor(getResources().getColor(R.color.b1_task_background));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorEnabled) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                sensorManager.registerListener(tiltListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        new IconLoadTask(workspace.getToolbar()).execute((Object[]) new Context[] { this });
        registerReceiver(clockTicker, new android.content.IntentFilter(Intent.ACTION_TIME_TICK));
        workspace.onLauncherResume();
        SettingsRequests.apply(this);
        restoreHiddenApps();
    }

    /** "Unhide all" in the hidden-apps settings marks the item cache busy: the garden's apps return to the desktop. */
    private void restoreHiddenApps() {
        ItemCache cache = model.getDbHelper();
        if (!cache.isBusy()) {
            return;
        }
        ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>(cache.getPendingAtoms());
        cache.clearPending();
        for (AtomItemInfo item : items) {
            item.setContainer(-100L);
        }
        workspace.placeItems(items, Math.max(workspace.getScreenCount() - 1, 0));
        for (AtomItemInfo item : items) {
            LauncherModel.addItemAsync(this, item);
        }
    }

    /** Called back by the workspace once its pages have resumed. */
    void onWorkspaceResumed() {
        resumeDone = true;
        model.bindPendingPackages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumeDone = false;
        unregisterReceiver(clockTicker);
        sensorManager.unregisterListener(tiltListener);
        dragController.cancelDrag();
        workspace.finishWidgetDrag();
        workspace.commitItemPositions(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(tiltListener);
        // Closed with the task switcher open: its switch bar stops listening to the device.
        if (observedSwitchbar != null) {
            observedSwitchbar.stopObserving();
        }
        appWidgetHost.stopListening();
        pluginPages.stop();
        model.stopLoader();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The home key ends a widget's editing, which saves its place. Pressed on the home screen
        // itself, it leaves whatever is open, else goes back to the first page.
        workspace.finishWidgetDrag();
        boolean onHome = hasWindowFocus()
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && onHome && !leaveOpenMode()) {
            workspace.scrollToScreenNoAnim(FIRST_SCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        leaveOpenMode();
    }

    /** Closes the top-most open mode; false when none was open. */
    private boolean leaveOpenMode() {
        if (taskLayout) {
            hideTaskView();
        } else if (gardenShown) {
            hideGardenPage();
        } else if (isFolderOpen()) {
            closeOpenFolder();
        } else if (taskMode) {
            exitEditMode();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        waitingForResult = false;
        if (requestCode == REQUEST_PICK_SHORTCUT) {
            if (resultCode == RESULT_OK && data != null && data.getComponent() != null) {
                lastShortcutRequestClass = data.getComponent().getClassName();
                waitingForResult = true;
                startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
            } else {
                targetIndex = -1;
            }
        } else if (requestCode == REQUEST_UNLOCK_APP) {
            // The verify box hands back the app's intent once the lock is passed.
            if (resultCode == RESULT_OK && data != null && data.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
                startApp((Intent) data.getParcelableExtra(Intent.EXTRA_INTENT));
            }
        } else if (requestCode == REQUEST_CREATE_SHORTCUT) {
            // Some shortcut activities answer with an install broadcast instead of a result;
            // InstallShortcutReceiver matches it against this time and class.
            lastShortcutRequestTime = System.currentTimeMillis();
            if (resultCode == RESULT_OK && data != null) {
                installShortcut(data, null, targetIndex < 0, true);
            }
        } else if (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) {
            int id = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId)
                    : pendingAppWidgetId;
            if (resultCode != RESULT_OK) {
                appWidgetHost.deleteAppWidgetId(id);
            } else if (requestCode == REQUEST_PICK_APPWIDGET) {
                configureAppWidget(id);
            } else {
                completeAddAppWidget(id);
            }
        } else if (requestCode == REQUEST_PICK_THEME && resultCode == RESULT_OK) {
            // The theme is loaded at the application's start, so the desktop comes back with it.
            restartLauncher();
        } else if (requestCode == REQUEST_DESIGN_ICON && resultCode == RESULT_OK && data != null) {
            handler.post(new ApplyIconDesignTask(ItemCache.getInstance((LauncherApplication) getApplication()), data));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        menu.add(0, MENU_THEMES, 0, R.string.themes_title);
        menu.add(0, MENU_GUIDE, 0, R.string.guide_title);
        menu.add(0, MENU_SETTINGS, 0, R.string.menu_preferred);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == MENU_THEMES) {
            startActivityForResult(new Intent(this, cn.belrotor.theme.manager.ui.ThemeManagerActivity.class), REQUEST_PICK_THEME);
            return true;
        }
        if (item.getItemId() == MENU_GUIDE) {
            startActivity(new Intent(this, GuidedFollower.class));
            return true;
        }
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------- statics read by the views

    public static boolean isInTaskMode() {
        return taskMode;
    }

    /** Same flag as isInTaskMode, under the name the task switcher uses. */
    static boolean isTaskMode() {
        return taskMode;
    }

    static void setTaskMode(boolean enabled) {
        taskMode = enabled;
    }

    public static boolean isEditMode() {
        return editMode;
    }

    public static void setEditMode(boolean enabled) {
        editMode = enabled;
    }

    /** True while the task switcher is shown. */
    static boolean isTaskLayout() {
        return taskLayout;
    }

    static boolean isBlurEnabled() {
        return blurEnabled;
    }

    /** The layered widget page shows the iOS-like page effect and a scrolling search bar. */
    static boolean isIosStyle() {
        return widgetLayoutMode == 0;
    }

    static boolean isPadStyle() {
        return LauncherPrefs.isPad;
    }

    static boolean isSearchBarHidden() {
        return !searchPageEnabled;
    }

    /** The indicator's leading search mark goes with the search bar. */
    static boolean isLeadingHidden() {
        return !searchPageEnabled;
    }

    public static boolean isPortrait() {
        return displayMetrics == null || displayMetrics.heightPixels >= displayMetrics.widthPixels;
    }

    /** Stored page numbers: 0 is the dock, 1.. the desktop pages; true once the load bound items there. */
    public static boolean isScreenLoaded(int screen) {
        return screen >= 0 && screen <= loadedScreenCount;
    }

    public static boolean isWorkspaceLoading() {
        return workspaceLoading;
    }

    /** Pages hold widget shortcuts only while there is a widget page to show them. */
    static boolean shouldShowPage(int screen) {
        return screen >= 0 || layoutMode != 3;
    }

    static boolean isUnreadPluginEnabled() {
        return appContext != null && SharedPrefsHelper.getNamedInstance(appContext, "plugin_toggle")
                .getBoolean("plugin_page_enable_mobi.ralvoto.launchercommon.plugin.plugin.notification", false);
    }

    /**
     * A copy of the static wallpaper cropped to the screen from its centre (callers recycle it);
     * null for a live wallpaper.
     */
    static Bitmap getWallpaperBitmap(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        if (manager.getWallpaperInfo() != null) {
            return null;
        }
        Drawable drawable;
        try {
            drawable = manager.peekDrawable();
        } catch (SecurityException e) {
            return null;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.min(source.getWidth(), metrics.widthPixels);
        int height = Math.min(source.getHeight(), metrics.heightPixels);
        try {
            Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(copy).drawBitmap(source, -(source.getWidth() - width) / 2f,
                    -(source.getHeight() - height) / 2f, null);
            return copy;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- accessors

    Workspace getWorkspace() {
        return workspace;
    }

    LauncherModel getModel() {
        return model;
    }

    public Handler getHandler() {
        return handler;
    }

    UsageCollector getUsageCollector() {
        return usageCollector;
    }

    int[] getScreenSize() {
        return new int[] { displayMetrics.widthPixels, displayMetrics.heightPixels };
    }

    int getFocusedScreen() {
        return workspace.getCurrentScreen();
    }

    /** The desktop page a shortcut request was made from, or -1 (the widget page or none). */
    int getTargetIndex() {
        return targetIndex;
    }

    boolean isWorkspaceLocked() {
        return workspaceLoading || waitingForResult;
    }

    boolean isLoadingFinished() {
        return loadingFinished;
    }

    boolean isFolderOpen() {
        return (Workspace.flags & 4) != 0;
    }

    void setState(int newState, int extra) {
        state = newState;
        stateExtra = extra;
    }

    void vibrateBriefly() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrationEnabled && vibrator != null) {
            vibrator.vibrate(25);
        }
    }

    // ---------------------------------------------------------------- item views

    /** Inflates an item view into parent's layout params, tagged with its item. */
    View createItemView(int layout, ViewGroup parent, ItemInfo info) {
        View view = inflater.inflate(layout, parent, false);
        view.setTag(info);
        if (info instanceof AtomItemInfo) {
            ((AtomItemInfo) info).prepareDownload(this);
        }
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).setText(info.getTitle());
        }
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return view;
    }

    /** The garden's name for createItemView. */
    public View createShortcut(int layout, ViewGroup parent, ItemInfo info) {
        return createItemView(layout, parent, info);
    }

    /** Places a bound item on the dock (stored page 0), a desktop page or a widget page. */
    private void bindItem(ItemInfo item) {
        if (item instanceof LauncherAppWidgetInfo) {
            bindAppWidget((LauncherAppWidgetInfo) item);
            return;
        }
        PluginMessenger.track(this, item);
        int screen = item.getScreen();
        loadedScreenCount = Math.max(loadedScreenCount, screen);
        if (screen <= -100) {
            if (layoutMode != 3) {
                View view = createItemView(R.layout.application, null, item);
                workspace.addWidgetToContainer(view, item.getCellX(), item.getCellY(), 1, 1, screen, false);
            }
            return;
        }
        int page = screen - 1;
        while (workspace.getScreenCount() <= page && workspace.getScreenCount() < MAX_SCREENS) {
            workspace.addEmptyScreen();
        }
        CellLayout layout = workspace.getScreen(page);
        if (layout == null) {
            return;
        }
        // Items come in any order: each goes before the bound ones stored after it (-1: no cell).
        int index = Math.min(item.getCellX(), 0);
        while (index >= 0 && index < layout.getChildCount()
                && ((ItemInfo) layout.getChildAt(index).getTag()).getCellX() < item.getCellX()) {
            index++;
        }
        View view = createItemView(R.layout.application, layout, item);
        view.setLayoutParams(new CellLayout.LayoutParams(index, 1, 1));
        workspace.addInScreen(view, page, index, 1, 1, false);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // In edit mode only an icon's delete badge takes a tap (elsewhere a touch starts a drag).
        if (taskMode && tag instanceof AtomItemInfo && !((AtomItemInfo) tag).isFixed()
                && v.getParent() instanceof CellLayout && DragController.getInstance().getDragView() != v) {
            deleteItem((AtomItemInfo) tag);
            return;
        }
        // Other taps in edit mode do nothing; task icons are launched by the task switcher.
        if (taskMode || !(tag instanceof ItemInfo) || v.getParent() instanceof TaskbarLayout) {
            return;
        }
        if (tag instanceof FolderInfo) {
            if (workspace.openFolder((FolderInfo) tag, v, true)) {
                openFolderIcon = v;
            }
            return;
        }
        DownloadTask download = tag instanceof AtomItemInfo ? ((AtomItemInfo) tag).getDownloadTask() : null;
        if (download != null && download.getState() != DownloadTask.STATE_INSTALLED) {
            download.performAction();
            return;
        }
        Intent intent = ((ItemInfo) tag).getIntent();
        if (intent != null) {
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
            launchIntent(intent, (ItemInfo) tag);
        }
    }

    /** An app goes to the system's uninstaller; a shortcut leaves the desktop and the database. */
    private void deleteItem(AtomItemInfo item) {
        ComponentName component = item.getIntent() != null ? item.getIntent().getComponent() : null;
        if (item instanceof AppItemInfo && component != null) {
            Uri uri = Uri.fromParts("package", component.getPackageName(), null);
            launchIntent(new Intent(Intent.ACTION_DELETE, uri), item);
            return;
        }
        ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>();
        items.add(item);
        workspace.reattachItems(items);
        model.getDbHelper().deleteItem(item);
    }

    @Override
    public boolean onLongClick(View v) {
        // The workspace's veto (set while it pages) does not reach the folder panel's icons.
        if (isWorkspaceLocked() || !(workspace.isAllowLongPress() || v.getParent() instanceof FolderCelllayout)) {
            return false;
        }
        Object parent = v.getParent();
        if (v.getLayoutParams() instanceof WidgetLayoutParams) {
            workspace.startWidgetDrag(v);
            return true;
        }
        if (parent == workspace.getWidgetContainer()) {
            // The empty widget page adds a widget; a widget's own long press may end on it too.
            if ((Workspace.flags & 0x20) == 0) {
                pickAppWidget();
            }
            return true;
        }
        // In edit mode an icon held still opens the icon designer for it.
        if (taskMode && v.getTag() instanceof AtomItemInfo && !(parent instanceof TaskbarLayout)) {
            Intent design = new Intent(this, cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity.class);
            design.putExtra("icon_shortcut_info", (AtomItemInfo) v.getTag());
            startActivityForResult(design, REQUEST_DESIGN_ICON);
            return true;
        }
        if (parent instanceof TaskbarLayout || (taskMode && v.getTag() instanceof ItemInfo)) {
            // The task switcher runs its own long press, and in edit mode the pages start drags
            // on touch.
            return true;
        }
        if (gardenShown) {
            setTaskMode(true);
            setEditMode(true);
            return !(v.getTag() instanceof ItemInfo) || garden.startDrag(v);
        }
        // A page itself only starts editing the desktop.
        enterEditMode();
        if (!(v.getTag() instanceof ItemInfo)) {
            return true;
        }
        if (parent instanceof FolderCelllayout) {
            folder.beginDragOut(v);
        } else if (parent instanceof CellLayout) {
            CellPosition position = new CellPosition();
            position.cell = v;
            workspace.beginDrag(position, (View) parent);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches of task icons go on to the views and the task scroller.
        return false;
    }

    void launchIntent(Intent intent, ItemInfo item) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        model.closedTaskItems.remove(item);
        // A locked app (a row of the applock table) starts only after the lock is passed.
        if (isAppLocked(intent) && passwordGuard.requestPassword(this, REQUEST_UNLOCK_APP, intent, null, null)) {
            return;
        }
        startApp(intent);
    }

    private boolean isAppLocked(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return false;
        }
        Cursor cursor = getContentResolver().query(AppLockUris.APPLOCK_SILENT_URI, new String[] { "_id" },
                "pkgName=? AND className=?", new String[] { component.getPackageName(), component.getClassName() }, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void startApp(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.b1_activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.b1_activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- edit (task) mode

    private void enterEditMode() {
        if (taskMode) {
            return;
        }
        setTaskMode(true);
        setEditMode(true);
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            workspace.getScreen(i).startEditing();
        }
        workspace.getToolbar().startEditing();
        workspace.ensureTrailingScreen();
        vibrateBriefly();
    }

    void exitEditMode() {
        setTaskMode(false);
        setEditMode(false);
        workspace.finishWidgetDrag();
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            workspace.getScreen(i).stopEditing();
        }
        workspace.getToolbar().stopEditing();
        if (isFolderOpen()) {
            folder.saveAndCloseEdit();
        }
        workspace.commitItemPositions(false);
        workspace.removeEmptyScreens();
    }

    /** Ends a widget drag on the widget page. */
    void resetDragMode() {
        workspace.finishWidgetDrag();
    }

    // ---------------------------------------------------------------- folders

    void closeOpenFolder() {
        FolderInfo info = folder.getOpenFolder();
        // Bit 2 is set while a folder is already closing.
        if (!isFolderOpen() || (Workspace.flags & 2) != 0 || info == null) {
            return;
        }
        View icon = openFolderIcon;
        if (icon == null || icon.getTag() != info) {
            icon = findFolderIcon(info);
        }
        if (icon == null) {
            return;
        }
        openFolderIcon = null;
        CellLayout layout = (CellLayout) icon.getParent();
        workspace.animateFolderOpen(info, icon, layout, true, new FolderCloseRunnable(this, info, icon, layout));
    }

    private View findFolderIcon(FolderInfo info) {
        ArrayList<View> views = info.getViews();
        if (views != null) {
            for (View view : views) {
                if (view != null && view.getParent() instanceof CellLayout) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The end of the folder's closing animation. */
    void onFolderClosed(FolderInfo info, View icon, CellLayout layout) {
        workspace.closeFolder(info, icon, layout, true);
    }

    /** A folder left with one item: its icon now shows that item. */
    void replaceFolderIcon(BubbleTextView folderIcon, ItemInfo item) {
        folderIcon.setTag(item);
        folderIcon.setText(item.getTitle());
        ItemCache.getInstance(null).updateItemView(folderIcon, true);
        LauncherModel.addItemAsync(this, item);
    }

    @Override
    public void onItemAdded(AtomItemInfo item, FolderInfo folderInfo) {
        workspace.queueItemUpdate(folderInfo);
    }

    @Override
    public void onItemRemoved(AtomItemInfo item, FolderInfo folderInfo) {
        workspace.queueItemUpdate(folderInfo);
    }

    // ---------------------------------------------------------------- task switcher, garden, search

    /** The upward swipe: the desktop slides up over the task switcher. */
    void captureWorkspaceForTask() {
        int current = workspace.getCurrentScreen();
        if (taskLayout || gardenShown || isFolderOpen() || current < 0) {
            return;
        }
        taskLayout = true;
        // The strip's cells take the desktop's cell size.
        workspace.applyCellConfig(taskView.getTaskbar());
        taskView.refreshWidget();
        // The switch bar shows the device's toggles only while the switcher is open.
        observedSwitchbar = taskView.getSwitchbar();
        if (observedSwitchbar != null) {
            observedSwitchbar.startObserving();
        }
        taskView.open(workspace.getWallpaperCrop(), (DesktopLayout) workspace.getScreen(current),
                workspace.getToolbar());
        workspace.setVisibility(View.INVISIBLE);
    }

    void hideTaskView() {
        if (taskLayout) {
            taskView.close(new TaskViewCloseRunnable(this));
        }
    }

    /** The end of the task switcher's closing animation. */
    void onTaskViewClosed() {
        if (observedSwitchbar != null) {
            observedSwitchbar.stopObserving();
            observedSwitchbar = null;
        }
        taskView.recycle();
        workspace.setVisibility(View.VISIBLE);
        taskLayout = false;
    }

    /** The downward swipe: the search page, or the quick search screen without one. */
    void captureSearchView() {
        if (layoutMode != 3 && searchPageEnabled) {
            workspace.scrollToScreenNoAnim(-1);
        } else {
            onSearchRequested();
        }
    }

    /** The search key or the downward swipe: the quick search screen opens over the desktop. */
    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }

    /** The two-finger spread: the hidden-apps garden opens over the desktop, with the app dragged if any. */
    void showGardenPage() {
        if (taskMode && dragController.dragging) {
            hideDraggedApp();
        }
        int current = workspace.getCurrentScreen();
        if (gardenShown || taskLayout || isFolderOpen() || taskMode) {
            return;
        }
        gardenShown = true;
        garden.setVisibility(View.VISIBLE);
        garden.enterGardenWith(getWallpaperBitmap(this),
                current >= 0 ? (DesktopLayout) workspace.getScreen(current) : null, workspace.getToolbar());
        workspace.setVisibility(View.INVISIBLE);
    }

    /** The app dragged on the desktop leaves it for the garden (its hidden container); the edit ends. */
    private void hideDraggedApp() {
        View view = dragController.getDragView();
        if (view == null || !(view.getParent() instanceof DesktopLayout) || !(view.getTag() instanceof AtomItemInfo)
                || view.getTag() instanceof FolderInfo) {
            return;
        }
        AtomItemInfo item = (AtomItemInfo) view.getTag();
        dragController.abandonDrag();
        ((DesktopLayout) view.getParent()).removeCellView(view);
        item.removeView(view);
        exitEditMode();
        // The garden places it on its first page with room and saves it there.
        item.setContainer(-200L);
        item.setScreen(-1);
        model.getDbHelper().addOpenItem(item);
    }

    public void hideGardenPage() {
        if (gardenShown) {
            garden.exitGarden(new GardenExitRunnable(this));
        }
    }

    /** The end of the garden's exit: an item taken out of it goes to the desktop. */
    void onGardenClosed() {
        AtomItemInfo item = garden.getPendingItem();
        garden.recycleBitmaps();
        garden.setVisibility(View.GONE);
        workspace.setVisibility(View.VISIBLE);
        gardenShown = false;
        setTaskMode(false);
        setEditMode(false);
        if (item != null) {
            ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>();
            items.add(item);
            item.setContainer(-100L);
            workspace.placeItems(items, Math.max(workspace.getCurrentScreen(), 0));
            LauncherModel.addItemAsync(this, item);
        }
    }

    // ---------------------------------------------------------------- widgets

    /** Creates the widget's view and puts it on the widget page; a bound one is saved instead. */
    @Override
    public void bindAppWidget(LauncherAppWidgetInfo info) {
        if (info.hostView != null) {
            saveAppWidget(info);
            return;
        }
        if (layoutMode == 3) {
            return;
        }
        int id = info.getAppWidgetId();
        AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(id);
        AppWidgetHostView view = appWidgetHost.createView(this, id, provider);
        view.setTag(info);
        info.hostView = view;
        if (info.getCellX() >= 0 && info.getCellY() >= 0 && info.getScreen() <= -100) {
            workspace.addWidgetToContainer(view, info.getCellX(), info.getCellY(), info.getSpanX(),
                    info.getSpanY(), info.getScreen(), false);
        } else if (provider != null) {
            // No stored place yet: the widget page finds the nearest free cells.
            workspace.placeWidget(view, provider.minWidth, provider.minHeight, info);
        }
    }

    void saveAppWidget(LauncherAppWidgetInfo info) {
        if (info.getItemId() == -1L) {
            LauncherModel.addItemAsync(this, info);
        } else {
            LauncherModel.updateItemPosition(this, info, info.getContainer(), info.getScreen(), info.getCellX());
        }
    }

    /** Opens the system's widget picker for a new widget id of the widget page's host. */
    void pickAppWidget() {
        pendingAppWidgetId = appWidgetHost.allocateAppWidgetId();
        Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
        waitingForResult = true;
        startActivityForResult(pick, REQUEST_PICK_APPWIDGET);
    }

    /** A picked widget whose provider has a configure activity is added once that returns. */
    private void configureAppWidget(int appWidgetId) {
        AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (provider == null || provider.configure == null) {
            completeAddAppWidget(appWidgetId);
            return;
        }
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configure.setComponent(provider.configure);
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pendingAppWidgetId = appWidgetId;
        try {
            waitingForResult = true;
            startActivityForResult(configure, REQUEST_CREATE_APPWIDGET);
        } catch (ActivityNotFoundException e) {
            waitingForResult = false;
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.b1_activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Puts the new widget at a free place of the widget page and saves it. */
    private void completeAddAppWidget(int appWidgetId) {
        ItemCache cache = ItemCache.getInstance((LauncherApplication) getApplication());
        Intent intent = ItemCache.tagIntent(this, new Intent(), 4, 0);
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) cache.createItemFromIntent(intent);
        info.setAppWidgetId(appWidgetId);
        // No page yet: the scrolling page looks for the free place nearest to its top left.
        info.setCellX(0);
        info.setCellY(0);
        bindAppWidget(info);
        if (info.hostView != null && info.hostView.getParent() != null) {
            saveAppWidget(info);
            return;
        }
        info.hostView = null;
        cache.deleteItem(info);
        appWidgetHost.deleteAppWidgetId(appWidgetId);
        Toast.makeText(this, R.string.b1_out_of_space, Toast.LENGTH_SHORT).show();
    }

    /** A widget taken off the widget page: its row and its widget id are released. */
    void notifyPluginBadge(LauncherAppWidgetInfo info) {
        info.hostView = null;
        ItemCache.getInstance(null).deleteItem(info);
        appWidgetHost.deleteAppWidgetId(info.getAppWidgetId());
    }

    // ---------------------------------------------------------------- shortcuts

    void pickShortcut() {
        Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        pick.putExtra(Intent.EXTRA_TITLE, getText(R.string.b1_pick_shortcut));
        targetIndex = workspace.getCurrentScreen();
        waitingForResult = true;
        startActivityForResult(pick, REQUEST_PICK_SHORTCUT);
    }

    /**
     * Adds the shortcut described by data (EXTRA_SHORTCUT_INTENT, EXTRA_SHORTCUT_NAME). Without a
     * position it goes to the first free cell of a widget page, or of the requested desktop page
     * and the pages after it.
     */
    void installShortcut(Intent data, CellPosition position, boolean onWidgetPage, boolean notify) {
        if (position == null) {
            position = new CellPosition();
            if (onWidgetPage && layoutMode != 3) {
                int[] cell = new int[] { -1, -1 };
                // -1 when full; else the layered page's index, or the scrolling page's screen.
                int page = workspace.getWidgetContainer().findNearestCell(cell, new int[] { 1, 1 }, 0);
                if (page == -1) {
                    Toast.makeText(this, R.string.b1_out_of_space, Toast.LENGTH_SHORT).show();
                    return;
                }
                position.screen = widgetLayoutMode == 2 ? page : WidgetGroupContainer.negateIndex(page);
                position.cellX = cell[0];
                position.cellY = cell[1];
            } else {
                int[] slot = workspace.findEmptySlotFrom(Math.max(targetIndex, 0));
                if (slot[0] <= -3) {
                    Toast.makeText(this, R.string.b1_out_of_space, Toast.LENGTH_SHORT).show();
                    return;
                }
                position.screen = slot[0] + 1;
                position.cellX = slot[1];
            }
        }
        targetIndex = -1;
        AtomItemInfo info = model.addShortcutFromIntent(this, data, position, notify);
        if (info != null) {
            bindItem(info);
        }
    }

    /** A desktop shortcut to url, or to the default browser when url is null. */
    public void addBrowserShortcut(Context context, String url, boolean onWidgetPage) {
        Intent browse = url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
        ResolveInfo resolved = getPackageManager().resolveActivity(browse, 0);
        if (resolved == null) {
            Toast.makeText(context, R.string.b1_activity_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, browse);
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, resolved.loadLabel(getPackageManager()).toString());
        installShortcut(data, null, onWidgetPage, true);
    }

    // ---------------------------------------------------------------- sorting, plugins, restart

    /** true takes every desktop item off its page; false sorts them by app order and lays them out again. */
    void setSortMode(boolean pending) {
        if (!sortPending) {
            workspace.clearChildViews();
        }
        // The items are off their pages now: the sort lays out these, without clearing again.
        sortPending = true;
        if (!pending) {
            sortItems(new AppSortComparator(this));
        }
    }

    /** Lays every desktop item out again in the comparator's order. */
    void sortItems(ItemsCallback comparator) {
        if (sortPending) {
            sortPending = false;
        } else {
            workspace.clearChildViews();
        }
        workspace.refreshItems(comparator);
        workspace.placePendingItems();
    }

    /** Finds the installed plugin packages and the receiver each one declares. */
    private void scanPlugins() {
        pluginReceiverMap.clear();
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (!info.packageName.startsWith("mobi.ralvoto")) {
                continue;
            }
            try {
                PackageInfo withReceivers = pm.getPackageInfo(info.packageName, PackageManager.GET_RECEIVERS);
                if (withReceivers.receivers != null && withReceivers.receivers.length > 0) {
                    pluginReceiverMap.put(info.packageName, withReceivers.receivers[0].name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Removed meanwhile.
            }
        }
    }

    /**
     * A plugin package went away or a plugin page was switched on or off: the plugin list, the
     * plugin pages and the widget pages are rebuilt.
     */
    void reloadPluginPages() {
        scanPlugins();
        pluginPages.reload();
        workspace.setWidgetContainerVisible(layoutMode != 3);
        workspace.getWidgetContainer().scheduleRelayout();
    }

    /** Restarts the process, so settings read at start-up take effect. */
    void restartLauncher() {
        Intent intent = new Intent(this, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pending);
        ((LauncherApplication) getApplication()).finishActivities();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The settings' name for restartLauncher. */
    public void restartWithIntent() {
        restartLauncher();
    }

    // ---------------------------------------------------------------- BindCallbacks

    @Override
    public void bindSystemItems(ArrayList<ItemInfo> items) {
        loadedScreenCount = -1;
        workspaceLoading = true;
    }

    /** Takes every item view off the desktop pages and closes an open folder. */
    @Override
    public void refreshDesktop() {
        closeOpenFolder();
        workspace.clearChildViews();
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items, int start, int end) {
        for (int i = start; i < end && i < items.size(); i++) {
            bindItem(items.get(i));
        }
    }

    @Override
    public void bindShortcut(ShortcutInfo info) {
        bindItem(info);
    }

    @Override
    public void setBindFlag(boolean force) {
        workspaceLoading = false;
        loadingFinished = true;
        // The launcher is up: a crash from now on shows ExceptionActivity (CrashHandler's mode 2).
        LauncherApplication.setMode(2);
        if (!taskMode) {
            workspace.removeEmptyScreens();
        }
    }

    @Override
    public void flushModel() {
        loadingFinished = false;
        handler.post(new DesktopResetRunnable(this));
    }

    @Override
    public boolean isResumeDone() {
        return resumeDone;
    }

    @Override
    public void prepareRearrange(ArrayList<ItemInfo> items) {
        refreshDesktop();
    }

    @Override
    public void bindApps(ArrayList<AppInfo> apps, boolean force) {
        workspace.updateShortcutLabels(apps);
        // The first load, with nothing stored yet, lays out every app: the apps that the dock's
        // entries (default_toolbar) name go to the dock in its order, the others onto the pages in
        // the loader's order.
        if (!model.getDbHelper().getAtomItems().isEmpty()) {
            return;
        }
        PackageManager pm = getPackageManager();
        ArrayList<AppInfo> dock = new ArrayList<AppInfo>();
        for (Object entry : ToolbarShortcutManager.getToolbarItems(this)) {
            ResolveInfo target = pm.resolveActivity(((AppInfo) entry).getIntent(), 0);
            for (AppInfo info : apps) {
                if (target != null && target.activityInfo != null && !dock.contains(info)
                        && info.getComponentName().getPackageName().equals(target.activityInfo.packageName)) {
                    dock.add(info);
                }
            }
        }
        ArrayList<AppInfo> pages = new ArrayList<AppInfo>();
        for (AppInfo info : apps) {
            if (!dock.contains(info) && !info.isHidden()) {
                pages.add(info);
            }
        }
        placeApps(dock, -1);
        placeApps(pages, 0);
    }

    @Override
    public void updateApps(ArrayList<AppInfo> apps, boolean force) {
        workspace.updateShortcutLabels(apps);
    }

    @Override
    public void bindAppsAdded(ArrayList apps) {
        addAppItems(apps);
    }

    @Override
    public void bindAppsUpdated(ArrayList<SortableItem> apps) {
        ArrayList remaining = new ArrayList(apps);
        workspace.updateAppShortcuts(remaining);
        addAppItems(remaining);
    }

    @Override
    public void bindUnavailableApps(ArrayList<SortableItem> apps, boolean unavailable) {
        workspace.updateAppShortcuts(new ArrayList(apps));
    }

    @Override
    public void bindAppsRemoved(ArrayList<SortableItem> apps) {
        workspace.updateAppShortcuts(new ArrayList(apps));
    }

    /** Puts the new apps (type 1) of the list on the desktop, after the last page's items. */
    private void addAppItems(ArrayList apps) {
        ArrayList<AppInfo> added = new ArrayList<AppInfo>();
        for (Object o : apps) {
            AppInfo app = (AppInfo) o;
            if (app.getType() == 1 && !app.isHidden()) {
                added.add(app);
            }
        }
        placeApps(added, Math.max(workspace.getScreenCount() - 1, 0));
    }

    /** Puts the apps on the desktop from page screen on (-1 is the dock) and saves them. */
    private void placeApps(ArrayList<AppInfo> apps, int screen) {
        ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>();
        ItemCache cache = model.getDbHelper();
        for (AppInfo app : apps) {
            Intent intent = new Intent(app.getIntent());
            // An intent without the shortcut class extra makes an app item.
            intent.removeExtra("mobi.ralvoto.launcher.shortcut");
            AtomItemInfo item = (AtomItemInfo) cache.createItemFromIntent(intent);
            if (item != null) {
                item.setTitleAndSave(cache.getActivityLabel(intent), false);
                // The app's update time, which the sort by install time reads.
                item.setInstallTime(app.getTimestamp());
                item.setActivity(intent.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                item.setContainer(-100L);
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            return;
        }
        workspace.placeItems(items, screen);
        for (AtomItemInfo item : items) {
            if (item.getViews() != null && !item.getViews().isEmpty()) {
                LauncherModel.addItemAsync(this, item);
            }
        }
    }
}
