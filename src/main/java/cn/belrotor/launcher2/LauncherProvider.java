/*
 * Serves the launcher's SQLite tables through the ContentProvider interface. Each operation wraps
 * its URI, selection and arguments in a FavoriteDeleteRequest: its uri field names the table, and
 * its selection fields go to SQLite. table() then admits only the launcher's own names and quotes
 * them. Successful writes notify observers of the request URI unless its notify parameter says
 * otherwise, and query cursors listen on that same URI. Static helpers let other code reach the
 * database and check for, create and filter custom icon tables.
 */
package cn.belrotor.launcher2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The launcher's tables (favorites, userclicks, applock, messages, customicon and its per-theme
 * copies) behind content://cn.belrotor.launcher7hdpro.settings/<table>[/<id>]. A "notify=false"
 * query parameter keeps a write from notifying observers.
 */
public class LauncherProvider extends ContentProvider {
    static final String AUTHORITY = "cn.belrotor.launcher7hdpro.settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

    /**
     * Static so that getDatabase can reach it without a provider reference; it is set only in
     * onCreate, so getDatabase returns null until the provider has started.
     */
    private static LauncherDatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new LauncherDatabaseHelper(getContext());
        return true;
    }

    /**
     * The writable database, or null before the provider has started.
     */
    public static SQLiteDatabase getDatabase() {
        return openHelper != null ? openHelper.getWritableDatabase() : null;
    }

    public static boolean checkTable(SQLiteDatabase db, String name) {
        // The name is bound as an argument, and a match must be exact; the cursor is closed even
        // if moveToFirst throws.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { name });
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Makes a custom icon table of the given name; true when it was made.
     */
    public static boolean initTable(SQLiteDatabase db, String name) {
        try {
            // CREATE TABLE has no IF NOT EXISTS, so an existing table makes execSQL throw; that
            // failure is printed and reported as false.
            db.execSQL("CREATE TABLE " + quote(name)
                    + "(_id INTEGER PRIMARY KEY,intent TEXT,origin_path TEXT,icbk_name INTEGER,"
                    + "icon_rule INTEGER,cut_fillet INTEGER,has_cover INTEGER,has_shadow INTEGER);");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * "column=1 OR column=2 ..." for the given values.
     */
    public static String buildOrWhereString(String column, int[] values) {
        StringBuilder selectWhere = new StringBuilder();
        // Walks the array from its end, so column "_id" with {1, 2} gives "_id=2 OR _id=1", and an
        // empty array gives an empty string.
        for (int i = values.length - 1; i >= 0; i--) {
            selectWhere.append(column).append("=").append(values[i]);
            if (i > 0) {
                selectWhere.append(" OR ");
            }
        }
        return selectWhere.toString();
    }

    /**
     * Table named by the URI, quoted; only the launcher's own tables are served.
     */
    private static String table(String name) {
        // A null name fails every check and throws, as does any name outside this set.
        if ("favorites".equals(name) || "userclicks".equals(name) || "applock".equals(name)
                || "messages".equals(name) || (name != null && name.startsWith("customicon"))) {
            return quote(name);
        }
        throw new IllegalArgumentException("Unknown table: " + name);
    }

    private static String quote(String name) {
        // Doubling embedded quotes keeps the name one SQLite identifier, so customicon"x becomes
        // "customicon""x".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private FavoriteDeleteRequest request(Uri uri, String selection, String[] args) {
        return new FavoriteDeleteRequest(uri, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        FavoriteDeleteRequest r = request(uri, null, null);
        // One path segment means a whole table and gives a dir type; more segments mean a single
        // row.
        return (uri.getPathSegments().size() == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + r.uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        FavoriteDeleteRequest r = request(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The table check runs here, so an unknown name throws before the database is touched.
        qb.setTables(table(r.uri));
        Cursor result = qb.query(openHelper.getWritableDatabase(), projection, r.selection, r.selectionArgs,
                null, null, sortOrder);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        FavoriteDeleteRequest r = request(uri, null, null);
        long rowId = openHelper.getWritableDatabase().insert(table(r.uri), null, values);
        // insert returns -1 on failure; any id of 0 or below returns null and sends no
        // notification.
        if (rowId <= 0) {
            return null;
        }
        // The returned URI is rebuilt from the table name alone, so it drops any notify parameter;
        // for example, it ends in favorites/42.
        Uri base = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(r.uri).build();
        sendNotify(uri);
        return ContentUris.withAppendedId(base, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        FavoriteDeleteRequest r = request(uri, null, null);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // All rows share one transaction: when an insert returns -1, return 0 skips
        // setTransactionSuccessful, so endTransaction rolls every row back and nothing is
        // notified.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insert(table(r.uri), null, v) < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        sendNotify(uri);
        // An empty array still commits, notifies and returns 0.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        FavoriteDeleteRequest r = request(uri, selection, selectionArgs);
        int count = openHelper.getWritableDatabase().delete(table(r.uri), r.selection, r.selectionArgs);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        FavoriteDeleteRequest r = request(uri, selection, selectionArgs);
        int count = openHelper.getWritableDatabase().update(table(r.uri), values, r.selection, r.selectionArgs);
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    private void sendNotify(Uri uri) {
        // Only a missing parameter or exactly "true" notifies; "false" or any other value
        // suppresses it.
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
