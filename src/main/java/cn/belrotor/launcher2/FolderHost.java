package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import cn.belrotor.launcher2.itemcache.ItemCache;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The custom icon styles of the current theme, one row per shortcut intent in the theme's
 * customicon table (CustomIconColumns). Rows are kept in memory by intent and written on the
 * model's database thread.
 */
public class FolderHost {
    private static final long DISPATCH_DELAY = 50;

    final LauncherApplication app;
    /** False when the theme's table could not be found or made: nothing is read or written. */
    private final boolean enabled;
    private final HashMap<String, ShortcutData> shortcuts = new HashMap<String, ShortcutData>();
    private Launcher launcher;
    /** The stored page whose icons the next DelayedDispatchRunnable refreshes. */
    int pendingScreen;

    FolderHost(LauncherApplication app, boolean needLoadIconTable) {
        this.app = app;
        this.enabled = needLoadIconTable;
        if (enabled) {
            loadTable(app.getContentResolver());
        }
    }

    private void loadTable(ContentResolver resolver) {
        Cursor c = null;
        try {
            c = resolver.query(CustomIconColumns.contentUri, null, null, null, null);
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                String uri = c.getString(c.getColumnIndexOrThrow("intent"));
                if (uri == null) {
                    continue;
                }
                IconStyleSettings settings = new IconStyleSettings();
                settings.originPath = c.getString(c.getColumnIndexOrThrow("origin_path"));
                settings.iconBackground = c.getInt(c.getColumnIndexOrThrow("icbk_name"));
                settings.iconRule = c.getInt(c.getColumnIndexOrThrow("icon_rule"));
                settings.hasCover = c.getInt(c.getColumnIndexOrThrow("has_cover")) != 0;
                settings.hasShadow = c.getInt(c.getColumnIndexOrThrow("has_shadow")) != 0;
                settings.cutFillet = c.getInt(c.getColumnIndexOrThrow("cut_fillet")) != 0;
                ShortcutData data = new ShortcutData(Intent.parseUri(uri, 0), settings);
                data.rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
                shortcuts.put(keyOf(data.intent), data);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Launch flags and source bounds change as an item is used, so they are not part of the key. */
    private static String keyOf(Intent intent) {
        Intent copy = new Intent(intent);
        copy.setFlags(0);
        copy.setSourceBounds(null);
        return copy.toUri(0);
    }

    /** True when the theme has custom icon styles, so icons saved in the database are stale. */
    synchronized boolean isShortcutEnabled(Context context) {
        return enabled && !shortcuts.isEmpty();
    }

    /** A shortcut being loaded or saved: it takes the style stored for its intent, or its own style is stored. */
    synchronized void addShortcut(AtomItemInfo info) {
        if (!enabled || info.getIntent() == null) {
            return;
        }
        ShortcutData stored = shortcuts.get(keyOf(info.getIntent()));
        if (stored != null) {
            info.setIconStyle(stored.settings.copy());
        } else if (info.getIconStyle() != null) {
            store(info, info.getIconStyle());
        }
    }

    /** A shortcut deleted from the desktop: its stored style goes too. */
    synchronized void removeShortcut(AtomItemInfo info) {
        if (!enabled || info.getIntent() == null) {
            return;
        }
        ShortcutData stored = shortcuts.remove(keyOf(info.getIntent()));
        if (stored != null && stored.rowId >= 0) {
            LauncherModel.dbHandler.post(new DeleteUriTask(this, app.getContentResolver(),
                    CustomIconColumns.buildItemUri(stored.rowId, false)));
        }
    }

    /** The user chose a style for the item; null goes back to the automatic style. */
    public synchronized void applyIconStyleSettings(AtomItemInfo info, IconStyleSettings settings) {
        if (!enabled || info.getIntent() == null) {
            return;
        }
        if (settings != null) {
            store(info, settings);
            return;
        }
        ShortcutData stored = shortcuts.remove(keyOf(info.getIntent()));
        if (stored != null && stored.rowId >= 0) {
            Uri uri = CustomIconColumns.buildItemUri(stored.rowId, true);
            LauncherModel.dbHandler.post(new DeleteUriRunnable(this, app.getContentResolver(), uri));
        }
    }

    /** Inserts the intent's row, or updates it once its row id is known. */
    private void store(AtomItemInfo info, IconStyleSettings settings) {
        String key = keyOf(info.getIntent());
        ShortcutData data = shortcuts.get(key);
        if (data == null) {
            data = new ShortcutData(new Intent(info.getIntent()), settings.copy());
            shortcuts.put(key, data);
        } else {
            data.settings = settings.copy();
        }
        ContentValues values = new ContentValues();
        data.toContentValues(values);
        ContentResolver resolver = app.getContentResolver();
        if (data.rowId >= 0) {
            LauncherModel.dbHandler.post(new UpdateRowsTask(this, resolver, values,
                    new String[] { String.valueOf(data.rowId) }));
        } else {
            LauncherModel.dbHandler.post(new InsertValuesTask(this, resolver, values, data, info));
        }
    }

    /**
     * After a restore: every item takes the style stored for its intent, then the launcher's
     * icons are redrawn one stored page at a time, starting with the dock (page 0).
     */
    synchronized void bind(Launcher launcher) {
        this.launcher = launcher;
        ArrayList atoms = ItemCache.getInstance(app).getAtomItems();
        for (Object o : atoms) {
            AtomItemInfo atom = (AtomItemInfo) o;
            if (atom.getIntent() != null) {
                ShortcutData stored = shortcuts.get(keyOf(atom.getIntent()));
                atom.setIconStyle(stored != null ? stored.settings.copy() : null);
            }
        }
        if (launcher != null) {
            pendingScreen = 0;
            launcher.getHandler().post(new DelayedDispatchRunnable(this));
        }
    }

    /** Redraws the icons of one stored page and schedules the next one. */
    void dispatchScreen(int screen) {
        ItemCache cache = ItemCache.getInstance(app);
        ArrayList atoms = cache.getAtomItems();
        for (Object o : atoms) {
            AtomItemInfo atom = (AtomItemInfo) o;
            if (atom.getScreen() == screen) {
                cache.removeItem(atom, true, true);
            }
        }
        Handler handler = launcher != null ? launcher.getHandler() : null;
        if (handler != null && screen < Launcher.MAX_SCREENS) {
            pendingScreen = screen + 1;
            handler.postDelayed(new DelayedDispatchRunnable(this), DISPATCH_DELAY);
        }
    }
}
