/*
 * Serves the note table through a content provider. A URI matches the whole table (code 1) or one
 * row (code 2). Query, update and delete share one filter path through where and args, which add a
 * bID condition for the row form. Each change notifies observers of the URI, and query registers
 * its cursor for those notifications so it can refresh.
 */
package cn.belrotor.launcher2.hub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The notes of notes.db (table note) at content://mobi.ralvoto.launcher7hdpro.notes/note and
 * .../note/#, where # is the bID.
 */
public class NotesProvider extends ContentProvider {
    public static final String AUTHORITY = "mobi.ralvoto.launcher7hdpro.notes";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "note", 1);
        MATCHER.addURI(AUTHORITY, "note/#", 2);
    }

    /**
     * Created in onCreate, and each operation opens its database through it.
     */
    private NoteDbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new NoteDbHelper(getContext());
        return true;
    }

    /**
     * For note/# the selection is narrowed to that bID ("bID = ?", the id added to the args).
     */
    private String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == 2) {
            // For example, note/5 with selection "title = ?" and args ["x"] becomes "(title = ?)
            // AND bID = ?" with ["x", "5"]. The parentheses keep an OR in the caller's selection
            // from escaping the bID limit.
            return selection == null || selection.length() == 0 ? "bID = ?" : "(" + selection + ") AND bID = ?";
        }
        // Any URI that matches neither pattern throws, including one with another authority.
        if (match != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return selection;
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != 2) {
            return selectionArgs;
        }
        // Null args count as empty, so note/7 with no args gives ["7"], which lines up with the
        // single "bID = ?" from where.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] result = new String[n + 1];
        for (int i = 0; i < n; i++) {
            result[i] = selectionArgs[i];
        }
        // parseId reads the last path segment, which the "#" pattern has already required to be
        // numeric.
        result[n] = String.valueOf(ContentUris.parseId(uri));
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("note", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        // With this, the cursor refreshes when insert, update or delete calls notifyChange on a
        // matching URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Any URI other than note/#, unknown ones included, gets the directory type rather than an
        // error.
        return MATCHER.match(uri) == 2 ? "vnd.android.cursor.item/vnd.ralvoto.note"
                : "vnd.android.cursor.dir/vnd.ralvoto.note";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        // The where call above only checks the URI and throws for unknown ones. CONFLICT_REPLACE
        // replaces a row whose unique key clashes, and -1 means the insert failed.
        long id = helper.getWritableDatabase().insertWithOnConflict("note", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        // The result is built on the base note path with the new row id, so an id given in the
        // request URI is not reused.
        Uri result = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/note"), id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete("note", where(uri, selection), args(uri, selectionArgs));
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update("note", values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }
}
