/*
 * Keeps the launcher's home-screen items in step with the favorites content provider and with
 * package and system broadcasts. Writes go as runnables to one database thread, and loads and
 * package changes go as LoaderTask or PackageChangeTask to one loader thread. Each thread runs its
 * queue one at a time, in the order posted. Results meant for the UI go through the mWorker queue
 * to a BindCallbacks held only weakly. Loader restarts stop the tracked loaderTask and post a new
 * one while holding mLock, so at most one loader is tracked at a time.
 */
package cn.belrotor.launcher2;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.itemcache.ItemCallback;
import cn.belrotor.launcher2.ui.ios.ImageFileUtils;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.LogUtils;
import cn.belrotor.launcher2.util.NetworkUtils;
import cn.belrotor.launcher2.util.SharedPrefsHelper;
import cn.belrotor.report.DeviceInfo;
import mobi.ralvoto.launchercommon.plugin.PluginHost;
import mobi.ralvoto.launcher7hdpro.R;

/**
 * Acts both as the receiver for package, media, date, connectivity and wallpaper broadcasts and as
 * the ItemCache callback that turns cache changes into queued database writes.
 */
public class LauncherModel extends BroadcastReceiver implements ItemCallback {
	/**
	 * Set only by the constructor and read by static helpers such as addItem and loadIcon, so a
	 * model must be constructed before those are used.
	 */
	static LauncherApplication application;
	public static boolean sAllAppsLoaded = false;
	/**
	 * Set by the constructor; insertItem and deleteItemAsync register and unregister atom items
	 * here, so it must be non-null before either runs.
	 */
	static FolderHost sShortcutDb = null;

	private static final HandlerThread dbThread = new HandlerThread(
			"launcher-db");

	static {
		// Static initializers run in textual order, so the thread is started before dbHandler asks
		// for its looper; an unstarted HandlerThread has no looper to give.
		dbThread.start();
	}
	/**
	 * Every database write posted here runs on the single launcher-db thread in post order.
	 * Runnables posted with post() carry what 0, which is what hasPendingWork and clearWorkspace
	 * look for.
	 */
	static final Handler dbHandler = new Handler(dbThread.getLooper());

	private static final HandlerThread loaderThread = new HandlerThread(
			"launcher-loader");
	static {
		loaderThread.start();
	}

	/**
	 * LoaderTask and PackageChangeTask instances run here one after another, so a package change
	 * never overlaps a load.
	 */
	private static final Handler loaderHandler = new Handler(
			loaderThread.getLooper());

	public static boolean sBindingEnabled = false;
	static boolean sFirstLoad = true;

	boolean mLoadingPaused;
	/**
	 * Modes handed to LoaderTask: startLoaderTask, reloadWorkspace, restartLoader and
	 * restoreBackup each pick one.
	 */
	private static int MODE_RELOAD_NONE = 0;
	static int MODE_LOAD_VISIBLE = 1;
	static int MODE_LOAD_ALL = 2;
	static int MODE_SCREEN_FIRST = 4;
	static int MODE_SCREEN_LAST = 5;
	/** Recent tasks asked of the host for the task switcher. */
	private static final int MAX_TASK_ITEMS = 32;
	/** The items closed in the task strip (AtomItemInfo.removeFromTasks), left out until started again. */
	final ArrayList<ItemInfo> closedTaskItems = new ArrayList<ItemInfo>();

	boolean mAppsLoaded;
	/**
	 * Null until setCallbacks runs; the referent may be collected at any time, so each use
	 * re-reads get() and checks for null.
	 */
	WeakReference<BindCallbacks> mCallbacks;

	/**
	 * Guards the callbacks swap and the stop-and-replace of loaderTask, so two restarts cannot
	 * both leave a running tracked loader.
	 */
	final Object mLock = new Object();
	/**
	 * UI-facing work posts here: widget and shortcut binding, title and drawable changes, and the
	 * connectivity refresh.
	 */
	IdleTaskQueue mWorker = new IdleTaskQueue();
	/**
	 * Packages from the last external-applications broadcast, with mPendingUnavailable telling
	 * which kind; bindPendingPackages replays them.
	 */
	private volatile String[] mPendingPackages = null;
	private volatile boolean mPendingUnavailable = false;

	boolean mHasLoadedShortcuts = false;

	ItemCache mDbHelper;

	AppListManager mFolderCache;

	Launcher launcher;

	private PluginHost pluginHost;
	LoaderTask loaderTask;
	/**
	 * Both batch settings come from integer resources read once in the constructor.
	 */
	int mBatchSize;
	int mBatchLoadDelay;
	public static String sLocale = "";

	LauncherModel(LauncherApplication app, FolderHost host) {
		application = app;
		mDbHelper = ItemCache.getInstance(app);
		mDbHelper.setCallback(this);
		mFolderCache = new AppListManager(mDbHelper);
		sShortcutDb = host;
		final Resources res = app.getResources();
		mBatchLoadDelay = res
				.getInteger(R.integer.config_allAppsBatchLoadDelay);
		mBatchSize = res.getInteger(R.integer.config_allAppsBatchSize);

		// The one-argument setThreadPriority changes the thread that runs this constructor, not
		// the db or loader threads.
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
	}

	/**
	 * Container, screen and cellX are read now and passed as values, so changes made to the item
	 * before the runnable runs do not move the stored position.
	 */
	public static void addItemAsync(Context context, ItemInfo item) {
		long screenId = item.getContainer();
		final int screen = item.getScreen();
		final int left = item.getCellX();

		dbHandler.post(new AddItemRunnable(context, item, screenId, screen, left));
	}

	/**
	 * Removes items whose icon source file has type 2, when themes are enabled.
	 */
	final void clearLegacyItems(Context context) {
		if (!LauncherApplication.isThemeEnabled()) {
			return;
		}
		ArrayList<AtomItemInfo> items = mDbHelper.getAtomItems();
		int count = items.size();
		for (int i = 0; i < count; i++) {
			AtomItemInfo atom = items.get(i);
			IconSource p = atom.getIconSource();
			if (p != null && p.originPath != null
					&& ImageFileUtils.getFileType(p.originPath) == 2) {
				mDbHelper.removeItem(atom, true, true);
			}
		}
	}

	/**
	 * Move an item in the DB to a new `container`, `screen` and `cellX`.
	 */
	static void updateItemPosition(final Context context,
			final ItemInfo modelItem, final long container, final int screen,
			final int cellX) {

		// fillValues writes the new position into values, and the update runs on the calling
		// thread against the item's own row URI.
		final ContentValues values = new ContentValues();
		final ContentResolver cr = context.getContentResolver();
		modelItem.fillValues(values, container, screen, cellX);
		cr.update(FavoritesContract.buildItemUri(modelItem.getItemId(), false),
				values, null, null);
	}

	static void insertItem(Context context, ItemInfo info, boolean notify) {
		// Holding the class lock serializes concurrent inserts, keeping each shortcut registration
		// together with its row insert.
		synchronized (LauncherModel.class) {
			// Add the item to the db
			final ContentValues values = new ContentValues();
			final ContentResolver cr = context.getContentResolver();

			if (info instanceof AtomItemInfo) {
				sShortcutDb.addShortcut(((AtomItemInfo) info));
			}

			info.fillValues(values, info.getContainer(), info.getScreen(),
					info.getCellX());
			// notify picks the plain URI; otherwise the silent URI is used for the same insert.
			Uri uri = notify ? FavoritesContract.CONTENT_URI
					: FavoritesContract.CONTENT_URI_SILENT;
			uri = cr.insert(uri, values);
			if (uri != null) {
				// The new id is the second path segment of the returned URI, so a path /items/42
				// sets the id to 42. A null result leaves the id unchanged, and a non-numeric
				// segment throws NumberFormatException.
				info.setItemId(Integer.parseInt(uri.getPathSegments().get(1)));
			}
		}
	}

	/**
	 * For each entry in matchingList, removes the first atom item whose intent targets the same
	 * component. It does nothing when the list is empty or before shortcuts have loaded.
	 */
	void updateMatchingShortcuts(Context context,
			ArrayList<? extends SortableItem> matchingList) {
		if (matchingList.size() > 0 && mHasLoadedShortcuts) {
			ArrayList<AtomItemInfo> shortcut = mDbHelper.getAtomItems();
			int length = shortcut.size();
			for (SortableItem i : matchingList) {
				// AppInfo supplies its component directly; any other entry is cast to ItemInfo and
				// its intent's component is used.
				ComponentName target = i instanceof AppInfo ? ((AppInfo) i).getComponentName()
						: ((ItemInfo) i).getIntent().getComponent();
				for (int j = 0; j < length; j++) {
					AtomItemInfo info = shortcut.get(j);
					ComponentName component = info.getIntent().getComponent();
					if (component != null
							&& component.equals(target)) {
						mDbHelper.removeItem(info, true, true);
						// The break limits removal to one atom item per entry, even if several
						// point at the same component.
						break;
					}
				}
			}
		}
	}

	public static void clearWorkspace(Context mContext,
			boolean shouldClearFolders) {

		ContentResolver cr = mContext.getContentResolver();

		// This drops every database runnable still queued, so no pending write can land after the
		// delete below.
		dbHandler.removeMessages(0);

		// Only rows with screen of -2000 or more are deleted; rows below that stay, and the silent
		// URI is used.
		cr.delete(FavoritesContract.CONTENT_URI_SILENT, "screen>=-2000", null);

		if (shouldClearFolders) {
			ItemCache.getInstance(null).clearAll();
		}
	}

	public ItemCache getDbHelper() {
		return mDbHelper;
	}

	/**
	 * Rewrites the intents of old search and image shortcuts. Returns false for
	 * manager shortcuts and for the other special action outside a container.
	 */
	private boolean fixShortcutIntent(Context context, AtomItemInfo info) {

		// The intent as loaded is kept so it can be restored if parsing the replacement fails.
		Intent originalIntent = info.getIntent();
		ArrayList<AppInfo> list = ToolbarShortcutManager.getToolbarItems(context);
		if (info.getIntent() != null
				&& ("mobi.ralvoto.launcher.MANAGER"
						.equals(info.getIntent().getAction()) || IntentActions.ACTION_INTERNAL
						.equals(info.getIntent().getAction()))) {
			if ("mobi.ralvoto.launcher.MANAGER"
					.equals(info.getIntent().getAction())) {
				return false;
			}

			// Internal-action items inside a container, meaning a container of 0 or more, are
			// kept.
			if (info.getContainer() >= 0) {
				return true;
			}

			return false;
		}
		if (info.getIntent() != null && info.getIntent().getData() != null
				&& "http://www.google.com/search".equals(info.getIntent()
						.getData().toString())) {
			try {
				// The shortcut marker extra is carried over from the old intent, so the rewritten
				// item keeps the same type tag.
				String pkg = originalIntent
						.getStringExtra("mobi.ralvoto.launcher.shortcut");
				info.setIntent(Intent
						.parseUri(
								"http://m.launcher.example#Intent;action=android.intent.action.VIEW;S.type=shortcut.browser.ralvoto;end",
								0));
				info.getIntent().putExtra("mobi.ralvoto.launcher.shortcut", pkg);
			} catch (URISyntaxException e) {
				info.setIntent(originalIntent);
				e.printStackTrace();
			}
			// A rewritten intent that matches a toolbar item returns at once; if none matches,
			// control reaches the final return, which is also true.
			for (AppInfo appInfo : list) {
				if (BitmapEffects.intentsMatch(info.getIntent(),
						appInfo.getIntent())) {
					return true;
				}
			}
		} else if (info.getIntent() != null
				&& info.getIntent()
						.toUri(0)
						.equals("#Intent;action=android.intent.action.GET_CONTENT;category=android.intent.category.DEFAULT;type=image/*;end")) {
			try {
				String pkg = originalIntent
						.getStringExtra("mobi.ralvoto.launcher.shortcut");
				info.setIntent(Intent
						.parseUri(
								"#Intent;action=android.intent.action.VIEW;category=android.intent.category.DEFAULT;type=vnd.android.cursor.dir/image;end",
								0));
				info.getIntent().putExtra("mobi.ralvoto.launcher.shortcut", pkg);
				for (AppInfo appInfo : list) {
					if (BitmapEffects.intentsMatch(info.getIntent(),
							appInfo.getIntent())) {
						return true;
					}
				}

			} catch (URISyntaxException e) {
				e.printStackTrace();
				info.setIntent(originalIntent);
			}
		}

		return true;
	}

	public static boolean isSystemPackage(Context context, String pkg) {

		// A null package counts as a system package, so onReceive never posts a change task for
		// it.
		if (pkg == null)
			return true;

		// String.matches needs the whole name to match, and the unescaped dots match any
		// character, so any name starting with one of these prefixes matches, as does the
		// launcher's own package.
		return pkg.matches("mobi.ralvoto.launcher.plugin.*")
				|| pkg.matches("mobi.ralvoto.launchercommon.plugin.*")
				|| pkg.matches("mobi.ralvoto.launcher.theme.*")
				|| pkg.equals(context.getPackageName());
	}

	public static boolean isThemePackage(String pkg) {

		if (pkg == null)
			return false;

		return pkg.matches("mobi.ralvoto.launcher.theme.*");
	}

	boolean markCellOccupied(Integer[][] occupied, long containerType,
			int screen, int pos) {

		// Only items in container -100 are checked against the grid; items in any other container
		// always pass.
		if (containerType == -100L) {
			// Screens at or beyond Launcher.screenCount and positions beyond the grid return false
			// without marking anything.
			if (screen < Launcher.screenCount && pos < GridConfig.columnCount
					* GridConfig.rowCount) {
				int columnCount = CellLayout.getColumnCount();
				int cellX = CellLayout.getCellX(pos);
				int cellY = CellLayout.getCellY(pos);

				// Cells are stored row-major: with 4 columns, cellX 2 and cellY 1 use slot 2 + 1*4
				// = 6 of that screen's array.
				if (occupied[screen][cellX + cellY * columnCount] != null) {
					LogUtils.logError(
							"Launcher.Model",
							"Error loading shortcut  into cell " + "(" + screen
									+ ":" + cellX + "," + cellY
									+ ") occupied by "
									+ occupied[screen][cellX + cellY
											* columnCount]);
					return false;
				}
				occupied[screen][cellX + cellY * columnCount] = 1;
				return true;
			}
			return false;
		}
		return true;
	}

	public static Handler getDbHandler() {
		return dbHandler;
	}

	/**
	 * Puts each item that has a container back into the matching folder. Items
	 * without a matching folder, or whose folder is flagged, are deleted.
	 */
	void reconcileFolders(Context mContext, ArrayList<ItemInfo> itemList) {
		ArrayList<ItemInfo> containerList = mDbHelper.getFolderInfos();
		for (ItemInfo cleanInfo : itemList) {
			// Items with a container below 0 are skipped here, and only those with 0 or more are
			// matched to a folder.
			if (cleanInfo.getContainer() >= 0) {
				boolean added = false;
				for (ItemInfo info : containerList) {
					FolderInfo folder = (FolderInfo) info;
					// A folder matches when its own container value equals the item's container.
					if (folder.getContainer() != cleanInfo.getContainer()) {
						continue;
					}
					if (folder.isFlagAnimating()) {
						mDbHelper.deleteItem(cleanInfo);
					} else {
						folder.addItemIfRoom((AtomItemInfo) cleanInfo);
					}
					added = true;
					break;
				}
				if (!added) {
					mDbHelper.deleteItem(cleanInfo);
				}
			}
		}
		// Every folder is refreshed after the pass, including folders that received nothing.
		for (ItemInfo info : containerList) {
			FolderInfo folder = (FolderInfo) info;
			mDbHelper.refreshFolder(folder);
		}
	}

	/**
	 * Snapshots all items, imports the backup for pkg, and compares the enabled-item count with
	 * the snapshot size. If the count grew, every snapshot item is deleted and true is returned;
	 * for example, 10 before and 14 after deletes the 10 old items. If the count did not grow,
	 * nothing is deleted and false is returned.
	 */
	private boolean removePackageItems(Context mContext, String pkg) {

		ArrayList<ItemInfo> itemList = mDbHelper.getAllItems();
		ItemDataBackup.importBackup(mContext, pkg);
		ArrayList<ItemInfo> newList = mDbHelper.getEnabledItems();
		if (newList.size() - itemList.size() > 0) {
			for (ItemInfo info : itemList) {
				mDbHelper.deleteItem(info);
			}
			newList = mDbHelper.getEnabledItems();
			// Custom shortcuts have their intents rewritten in list order. The loop stops at the
			// first one whose action contains the hub marker or for which fixShortcutIntent
			// returns false, and later items are left as they are.
			for (ItemInfo info : newList) {
				if (info instanceof CustomShortcutInfo
						&& ((info.getIntent() != null && info.getIntent().getAction() != null && info
								.getIntent()
								.getAction()
								.contains("mobi.ralvoto.launcherbeta.hub")) || !fixShortcutIntent(
								mContext, (AtomItemInfo) info))) {
					break;
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Uses the static application, so it needs a constructed model.
	 */
	public static void addItem(ItemInfo originalInfo) {
		addItemAsync(application, originalInfo);
	}

	static boolean hasPendingWork() {
		// True while any posted database runnable is still queued, since post() uses what 0.
		return dbHandler.hasMessages(0);
	}

	static void post(Runnable r) {
		dbHandler.post(r);
	}

	public static void refreshLocale() {
		// Records the new language.
		sLocale = Locale.getDefault().getLanguage();
	}

	/**
	 * Built from the default locale once, when the class is loaded.
	 */
	static final Collator sCollator = Collator.getInstance();

	public static final Comparator APP_NAME_COMPARATOR = new AppNameComparator();

	@Override
	public Bitmap loadIcon(long id) {
		Bitmap bitmap = null;

		String selection = "_id=?";
		String[] selectionArgs = { String.valueOf(id) };

		final ContentResolver cr = application.getContentResolver();
		// Looks up the row by _id through the notifying URI and decodes its icon blob.
		Cursor c = cr.query(FavoritesContract.CONTENT_URI, null, selection,
				selectionArgs, null);

		// A missing row, or no answer from the provider, gives null. Decode failures are swallowed
		// and also give null.
		if (c == null) {
			return null;
		}
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		int iconIndex = c.getColumnIndexOrThrow("icon");

		byte[] data = c.getBlob(iconIndex);
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
		}
		c.close();

		return bitmap;
	}

	@Override
	public Bitmap decodeIcon(Cursor cursor, int iconIndex) {
		Bitmap bitmap = null;

		try {
			byte[] data = cursor.getBlob(iconIndex);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * Builds an item from the standard shortcut extras, places it in container -100 at the given
	 * cell, and queues the insert. The item is returned before the queued write has run.
	 */
	AtomItemInfo addShortcutFromIntent(Context mContext, Intent data,
			CellPosition position, boolean notify) {

		Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		// An installed shortcut is a shortcut item, whatever app its intent opens.
		if (!intent.hasExtra("mobi.ralvoto.launcher.shortcut")) {
			intent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
		}

		AtomItemInfo info = (AtomItemInfo) mDbHelper.createItemFromIntent(intent);
		if (info == null) {
			return null;
		} else {
			info.setTitle(name);
			info.setContainer(-100L);
			info.setScreen(position.screen);
			info.setCellX(position.cellX);
			info.setCellY(position.cellY);

			dbHandler.post(new AddShortcutRunnable(this, mContext, info, notify));
		}
		return info;
	}

	/**
	 * Only explicit intents produce an item. It gets the activity's label, the NEW_TASK and
	 * RESET_TASK_IF_NEEDED flags and container -1, and nothing is written to the database here.
	 */
	public AtomItemInfo createShortcutFromIntent(PackageManager pm,
			Intent intent, Context context, CellPosition position) {

		ComponentName componentName = intent.getComponent();

		if (componentName != null) {
			if (!intent
					.hasExtra("mobi.ralvoto.launcher.shortcut")) {
			}
			intent.putExtra("mobi.ralvoto.launcher.shortcut",
					ShortcutInfo.class.getName());
			AtomItemInfo info = (AtomItemInfo) mDbHelper.createItemFromIntent(intent);
			if (info == null) {
				return null;
			}
			info.setTitleAndSave(mDbHelper.getActivityLabel(intent), false);
			info.setActivity(intent.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			info.setContainer(-1L);
			return info;
		}

		return null;
	}

	/**
	 * The item is returned right away while the insert is queued. The final cast requires the
	 * intent to produce a FolderInfo.
	 */
	FolderInfo addFolderFromIntent(Context mContext, Intent data,
			CellPosition position) {

		Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		ItemInfo item = mDbHelper.createItemFromIntent(intent);
		if (item == null) {
			return null;
		}
		item.setTitle(name);
		item.setScreen(position.screen);
		item.setCellX(position.cellX);

		dbHandler.post(new AddFolderRunnable(this, mContext, item));

		return (FolderInfo) item;
	}

	/**
	 * The task is posted without being stored in loaderTask, so stopLoader and restartLoader
	 * cannot stop it.
	 */
	public void startLoaderTask(Context context) {
		LoaderTask task = new LoaderTask(this, context, MODE_SCREEN_LAST);
		loaderHandler.post(task);
	}

	/**
	 * Renumbers shortcut items in list order, filling rows*columns cells per screen starting at
	 * screen 1; with 4 columns and 5 rows, item 23 goes to screen 2, cellX 3. Pending atoms with a
	 * screen of 0 or more are then laid out rows*2 per screen starting at screen 0. Only rows
	 * whose position changes are updated.
	 */
	public void rearrangeItems(Context context, int columns,
			int rows) {

		ArrayList<ItemInfo> itemList = mDbHelper.getShortcutItems();
		// mCallbacks is dereferenced without a null check, so setCallbacks must have run first.
		BindCallbacks callbacks = (BindCallbacks) mCallbacks.get();
		if (callbacks != null) {
			callbacks.prepareRearrange(itemList);
		}
		ArrayList<ItemInfo> shortcuts = mDbHelper.getLinkedItems();
		// Linked items are appended only when there are more of them than rows, and then only
		// those whose cellX is rows or more.
		if (shortcuts.size() > rows) {
			for (ItemInfo info : shortcuts) {
				if (info.getCellX() >= rows) {
					itemList.add(info);
				}
			}
		}
		// One ContentValues is reused for every update; each pass overwrites the same three keys,
		// so no stale values carry over.
		final ContentValues values = new ContentValues();
		final ContentResolver cr = context.getContentResolver();

		int count = rows * columns;
		int countItems = itemList.size();
		for (int fri = 0; fri < countItems; fri++) {
			final int screen = (fri / count) + 1;
			final ItemInfo info = itemList.get(fri);
			final int x = fri % count;
			if (screen != info.getScreen() || x != info.getCellX()) {
				final Uri uri = FavoritesContract.buildItemUri(info.getItemId(), false);
				values.put("container", info.getContainer());
				values.put("screen", screen);
				values.put("cellX", x);
				
				cr.update(uri, values, null, null);
			}
		}
		int tempCount = mDbHelper.getPendingCount();
		if (tempCount > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<AtomItemInfo> itemsToPlaceAtomList = (ArrayList<AtomItemInfo>) mDbHelper
					.getPendingAtoms().clone();
			ArrayList<AtomItemInfo> itemsRemoved = new ArrayList<AtomItemInfo>();
			for (AtomItemInfo info : itemsToPlaceAtomList) {
				if (info.getScreen() < 0) {
					itemsRemoved.add(info);
				}
			}
			if (itemsRemoved.size() > 0) {
				itemsToPlaceAtomList.removeAll(itemsRemoved);
				if (itemsToPlaceAtomList.size() <= 0) {
					// If every pending atom has a negative screen, there is nothing to place and
					// the method ends.
					return;
				}
			}

			Collections.sort(itemsToPlaceAtomList, new PositionComparator(this));
			// Collections.sort is stable, so this sort orders by CellComparator and keeps the
			// PositionComparator order among ties.
			Collections.sort(itemsToPlaceAtomList, new CellComparator(this));
			int countItemsToPlace = rows * 2;
			int countItemsToPlaceAtom = itemsToPlaceAtomList.size();
			for (int i = 0; i < countItemsToPlaceAtom; i++) {
				ItemInfo info = itemsToPlaceAtomList.get(i);
				final int screen = i / countItemsToPlace;
				final int x = i % countItemsToPlace;
				if (screen != info.getScreen() || x != info.getCellX()) {
					final Uri uri = FavoritesContract.buildItemUri(info.getItemId(), false);
					values.put("container", info.getContainer());
					values.put("screen", screen);
					values.put("cellX", x);
					cr.update(uri, values, null, null);
				}
			}
		}
	}

	void updateItemScreen(Context context, ItemInfo info, int screen) {

		// The in-memory screen changes at once, while the row update waits on the database thread.
		info.setScreen(screen);
		dbHandler.post(new UpdateScreenRunnable(this, context, info));
	}

	@Override
	public void postUpdate(ItemInfo info, ContentValues values) {
		dbHandler.post(new UpdateValuesRunnable(this, info, values));
	}

	@Override
	public void postUpdateDelayed(ItemInfo info, ContentValues values, long delay) {
		// The delayed runnable receives the item twice, once as the item and once in the last
		// argument.
		dbHandler.postDelayed(new PostponedUpdateRunnable(this, info, values,
				info), delay);
	}

	@Override
	public void onTitleChanged(ItemInfo info, String title) {
		mWorker.post(new SetTitleRunnable(this, info, title));
	}

	/**
	 * The items of the host's recent tasks, newest first: the item that starts each task's
	 * activity, or else one of its package; none that the user closed there.
	 */
	public ArrayList<ItemInfo> getTaskItems() {
		ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(MAX_TASK_ITEMS,
				ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		ArrayList<AtomItemInfo> items = mDbHelper.getAtomItems();
		ArrayList<ItemInfo> taskItems = new ArrayList<ItemInfo>();
		for (ActivityManager.RecentTaskInfo task : tasks) {
			AtomItemInfo item = task.baseIntent != null && task.baseIntent.getComponent() != null
					? findTaskItem(items, task.baseIntent.getComponent()) : null;
			// contains uses equals, so an item matched by several tasks is listed once, and items
			// in closedTaskItems are skipped.
			if (item != null && !taskItems.contains(item) && !closedTaskItems.contains(item)) {
				taskItems.add(item);
			}
		}
		return taskItems;
	}

	/** The item that starts the task's activity, else the first one of its package. */
	private static AtomItemInfo findTaskItem(ArrayList<AtomItemInfo> items, ComponentName task) {
		AtomItemInfo samePackage = null;
		for (AtomItemInfo item : items) {
			ComponentName component = item.getIntent() != null ? item.getIntent().getComponent() : null;
			if (component == null) {
				continue;
			}
			if (component.equals(task)) {
				return item;
			}
			if (samePackage == null && component.getPackageName().equals(task.getPackageName())) {
				samePackage = item;
			}
		}
		return samePackage;
	}

	public void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	public void bindAppWidget(LauncherAppWidgetInfo info) {
		BindCallbacks callbacks = (BindCallbacks) mCallbacks.get();
		if (callbacks != null) {
			mWorker.post(new BindWidgetRunnable(this, callbacks, info));
		}

	}

	@Override
	public void deleteItemAsync(Context context, ItemInfo info) {

		final ContentResolver cr = context.getContentResolver();
		final Uri uri = FavoritesContract.buildItemUri(info.getItemId(), false);

		dbHandler.post(new DeleteItemRunnable(this, cr, uri));

		if (info instanceof AtomItemInfo) {
			sShortcutDb.removeShortcut(((AtomItemInfo) info));
		}
	}

	public void bindShortcut(ShortcutInfo info) {
		BindCallbacks callbacks = (BindCallbacks) mCallbacks.get();
		if (callbacks != null) {
			mWorker.post(new BindShortcutRunnable(this, callbacks, info));
		}
	}

	@Override
	public void onIconChanged(ListenableBitmapDrawable container) {
		mWorker.post(new SetDrawableRunnable(this, container));
	}

	public void resetFlags() {
		LauncherModel.sFirstLoad = true;
		mLoadingPaused = false;
		mAppsLoaded = false;
	}

	public void setCallbacks(BindCallbacks callbacks) {
		synchronized (mLock) {
			mCallbacks = new WeakReference<BindCallbacks>(callbacks);
		}
	}

	void postToLoader(PackageChangeTask task) {
		loaderHandler.post(task);
	}

	void postToLoaderDelayed(PackageChangeTask task, int delay) {
		loaderHandler.postDelayed(task, delay);
	}

	public void setPluginHost(PluginHost host) {
		this.pluginHost = host;
	}

	/**
	 * Does nothing without live callbacks; otherwise stops the tracked loader and replaces it with
	 * a visible-only load.
	 */
	public void reloadWorkspace(Context context) {

		synchronized (mLock) {
			if (mCallbacks == null || mCallbacks.get() == null) {
				return;
			}

			if (loaderTask != null) {
				loaderTask.stop();
			}
			loaderTask = new LoaderTask(this, context, false, MODE_LOAD_VISIBLE);
			loaderHandler.post(loaderTask);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		boolean smoothTransition = true;
		// op starts at 2, which a package-changed broadcast keeps; removal sets 3, or 0 when
		// replacing, and a fresh add sets 1.
		int op = 2;

		if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {

			// An empty or null package name ends handling before any logging or task.
			String pkg = intent.getData().getSchemeSpecificPart();
			boolean replacing = intent.getBooleanExtra(
					Intent.EXTRA_REPLACING, false);
			if (pkg == null || pkg.length() == 0) {
				// they sent us a bad intent
				return;
			}

			// Uses the running launcher's UsageCollector when there is one; otherwise a new
			// collector is attached to the base context.
			final UsageCollector launcherCollector;
			if (LauncherModel.application.getLauncher() != null) {
				launcherCollector = LauncherModel.application.getLauncher()
						.getUsageCollector();
			} else {
				launcherCollector = null;
			}
			UsageCollector collector;
			if (launcherCollector == null) {
				collector = new UsageCollector();
				collector.attach(LauncherModel.application
						.getBaseContext());
			} else {
				collector = launcherCollector;
			}

			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				collector.logAppUpgrade("na", pkg);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				collector.logAppDelete("na", pkg);
				op = !replacing ? 3 : 0;

				SharedPrefsHelper p = SharedPrefsHelper
						.getNamedInstance(context, "plugin_toggle");

				// Plugin handling runs only once setPluginHost has been called, and a
				// RemoteException is printed without stopping the rest of the broadcast handling.
				if(pluginHost != null){
					try {
						if(pkg.equals("mobi.ralvoto.launchercommon.plugin.plugin.notification")){
							if(Launcher.isUnreadPluginEnabled()){
								pluginHost.disablePlugin("mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG", 2);
								PluginMessenger msg = PluginMessenger.getInstance(pluginHost);
								ItemUpdateTracker.getInstance(context).detach(msg);
							}
						} else if (pkg.equals("mobi.ralvoto.launcher.plugin.back2lock")) {
							pluginHost.disablePlugin("mobi.ralvoto.launchercommon.intent.action.plugin.LOCK_SCREEN", 2);
						} else if (pkg.startsWith("mobi.ralvoto")) {
							// Drops the per-package page toggle stored as plugin_page_enable_
							// followed by the package name.
							p.remove("plugin_page_enable_"
									+ pkg);
							if (launcher != null && (Launcher.pluginReceiverMap
									.containsKey("mobi.ralvoto.launcher.plugin.notifications")
									|| Launcher.pluginReceiverMap
											.containsKey("mobi.ralvoto.launcher.plugin.notifications7")
									|| Launcher.pluginReceiverMap
											.containsKey("mobi.ralvoto.launcher.plugin.notifications7pro")) 
									) {
								launcher.reloadPluginPages();
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				if (!replacing) {
					collector.logApp(pkg, pkg);
					op = 1;
				} else {
					collector.logAppUpgrade(pkg, pkg);
				}
				if(pluginHost != null){
					if(pkg.equals("mobi.ralvoto.launchercommon.plugin.plugin.notification")){
						if(Launcher.isUnreadPluginEnabled() && pluginHost.isPluginAvailable(pkg)){
							try {
								pluginHost.enablePlugin("mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG", true, 1, null);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					} 
					else if (pkg.equals("mobi.ralvoto.launcher.plugin.back2lock")) {
						if(pluginHost.isPluginAvailable(pkg)){
							try {
								pluginHost.enablePlugin("mobi.ralvoto.launchercommon.intent.action.plugin.LOCK_SCREEN", true, 1, null);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					} 
					else if (pkg.startsWith("mobi.ralvoto")) {
						if (Launcher.pluginReceiverMap
								.containsKey(pkg)) {
							DeviceInfo.report(context, 3,
									null, (String) Launcher.pluginReceiverMap
											.get(pkg),
									pkg);
						}
					}
				}				
			}

			// An update arrives as a replacing removal, which gives op 0 and posts nothing,
			// followed by a replacing add, which keeps op 2 and posts one task for non-system
			// packages.
			if (op != 0
					&& !isSystemPackage(context, pkg)) {

				PackageChangeTask task = new PackageChangeTask(this, op,
						new String[] { pkg });
				postToLoader(task);

			}

		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {

			String[] packages = intent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);

			// The package list is remembered for bindPendingPackages. A task with op 1 runs now,
			// and a task with op 5 follows 30000 ms later.
			mPendingPackages = null;
			mPendingUnavailable = false;
			mPendingPackages = packages;
			postToLoader(new PackageChangeTask(this, 1, packages));
			PackageChangeTask a = new PackageChangeTask(this, 5, null);
			postToLoaderDelayed(a, 30000);
			if (mCallbacks != null) {
				BindCallbacks callbacks = (BindCallbacks) mCallbacks.get();
				if (callbacks != null && callbacks.isResumeDone()) {
					smoothTransition = false;
				}
			}

		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
			String[] packages = intent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			mPendingPackages = null;
			// Marking the list unavailable makes bindPendingPackages replay it with op 4.
			mPendingUnavailable = true;
			mPendingPackages = packages;
			PackageChangeTask task = new PackageChangeTask(this, 4, packages);
			postToLoader(task);
			
		} else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
			PackageChangeTask task = new PackageChangeTask(this, 6, null);
			postToLoader(task);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// internet status changed
			if (NetworkUtils.isConnected(context)) {
				if (mCallbacks != null) {
					mWorker.post(new ConnectivityRefreshTask(this));
				}
			}
		} else if(Intent.ACTION_WALLPAPER_CHANGED.equals(action)){
			if(launcher!=null) {
				launcher.closeOpenFolder();
			}
		}
	}

	/**
	 * Stops the tracked loader, then clears the new-app list while holding mFolderCache's own
	 * lock.
	 */
	public void stopLoader() {
		synchronized (mLock) {
			if (loaderTask != null) {
				loaderTask.stop();
			}

		}
		synchronized (mFolderCache) {
			mFolderCache.clearNewApps();
		}
	}

	public void restartLoader(Context context, boolean isLaunching) {
		// Both caches are cleared before the callbacks check, so they are emptied even when the
		// restart returns early.
		ToolbarShortcutManager.clearAll();
		LegacyCleaner.reset();

		synchronized (mLock) {
			if (mCallbacks == null || mCallbacks.get() == null) {
				return;
			}
			if (loaderTask != null) {
				// A high-priority task being replaced passes that priority to the new task by
				// forcing isLaunching to true.
				if (loaderTask.isHighPriority()) {
					isLaunching = true;
				}
				loaderTask.stop();
			}
			loaderTask = new LoaderTask(this, context, isLaunching, MODE_RELOAD_NONE);
			loaderHandler.post(loaderTask);
		}
	}

	public void restoreBackup(Context context) {

		// Reloads only when removePackageItems reports that the backup import added items.
		boolean needRefresh = removePackageItems(context,
				"ralvoto_launcher_backup");
		if (needRefresh) {
			ItemDataBackup.mergeBackupDirectory(context);
			synchronized (mLock) {
				if (mCallbacks == null || mCallbacks.get() == null) {
					return;
				}
				if (loaderTask != null) {
					loaderTask.stop();
				}
				((BindCallbacks) mCallbacks.get()).flushModel();

				loaderTask = new LoaderTask(this, context, false, MODE_LOAD_ALL);
				loaderHandler.post(loaderTask);
			}
		}
	}

	/**
	 * Replays the last external-applications broadcast with op 4 or 1. The pending list is not
	 * cleared here, so each call posts again.
	 */
	public void bindPendingPackages() {

		if (mPendingPackages != null && mPendingPackages.length > 0) {
			if (mPendingUnavailable) {
				PackageChangeTask task = new PackageChangeTask(this,
						4, mPendingPackages);
				postToLoader(task);
			} else {
				PackageChangeTask task = new PackageChangeTask(this,
						1, mPendingPackages);
				postToLoader(task);
			}
		}
	}

}
