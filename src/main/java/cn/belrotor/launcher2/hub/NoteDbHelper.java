/*
 * Stores pushed notices in a SQLite table named note and reads, inserts, marks and deletes them
 * mostly through a ContentResolver on the notes content URI. The SQLiteOpenHelper side creates or
 * upgrades the table and backs the direct query that trimNotes uses. Rows come in as maps through
 * insertNotes, start unread with a placeholder icon path, and come back out as NoticeItem objects
 * filled by column name. Reads that feed the UI take the 20 highest bIDs, and trimNotes deletes
 * every row past a page size, counted from the highest bID down.
 */
package cn.belrotor.launcher2.hub;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteDbHelper extends SQLiteOpenHelper {

    /**
     * The schema version passed to SQLiteOpenHelper; createTables also reads it to decide whether
     * the strType column is created.
     */
    private static int DB_VERSION = 2;
    /**
     * Taken from the constructor's context; every provider call below (query, insert, update,
     * delete) goes through it.
     */
    private ContentResolver resolver;

    public NoteDbHelper(Context context) {
        super(context, "notes.db", null, DB_VERSION);
        resolver = context.getContentResolver();
    }

    /**
     * Reads the table directly, not through the provider, newest bID first; with isQueryAll false
     * the order string becomes "bID desc LIMIT 20", so only the 20 highest bIDs come back.
     */
    private Cursor queryNotes(String tableName, boolean isQueryAll) {
        SQLiteDatabase db = getWritableDatabase();
        String orderBy = "bID desc";
        if (!isQueryAll)
            orderBy += " LIMIT 20";
        return db.query(tableName, null, null, null, null, null, orderBy);
    }

    private void createTables(SQLiteDatabase db) {
        String sql = null;
        // With DB_VERSION 2 the first schema is used, which adds strType; the second schema is the
        // version 1 layout that onUpgrade later extends.
        if (DB_VERSION > 1) {
            sql = "CREATE TABLE note (" +
                    "bID INTEGER primary key autoincrement, " +
                    "locale text, " +
                    "strAppPackName text," +
                    "urlDetails text," +
                    "updateTime text," +
                    "iconPath text," +
                    "urlIcon text," +
                    "strType text," +
                    "strTitle text," +
                    "isFlagRead text, " +
                    "strDescription text)";
        } else {
            sql = "CREATE TABLE note (" +
                    "bID INTEGER primary key autoincrement, " +
                    "locale text, " +
                    "strAppPackName text," +
                    "urlDetails text," +
                    "updateTime text," +
                    "iconPath text," +
                    "urlIcon text," +
                    "strTitle text," +
                    "isFlagRead text, " +
                    "strDescription text)";
        }
        db.execSQL(sql);
    }

    /**
     * Copies one cursor row into the given notice by column name and appends it to list; the type
     * is passed in rather than read here, so the caller decides what it holds.
     */
    private void fillNote(List<NoticeItem> list, Cursor cursor, NoticeItem notice, String type) {
        notice.setType(type);
        notice.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("bID"))));
        notice.setLocale(cursor.getString(cursor.getColumnIndex("locale")));
        notice.setPackName(cursor.getString(cursor.getColumnIndex("strAppPackName")));
        notice.setTitle(cursor.getString(cursor.getColumnIndex("strTitle")));
        notice.setDescription(cursor.getString(cursor.getColumnIndex("strDescription")));
        notice.setDetailsUrl(cursor.getString(cursor.getColumnIndex("urlDetails")));
        notice.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
        notice.setIconUrl(cursor.getString(cursor.getColumnIndex("urlIcon")));
        notice.setReadFlag(cursor.getString(cursor.getColumnIndex("isFlagRead")));
        notice.setIconPath(cursor.getString(cursor.getColumnIndex("iconPath")));

        list.add(notice);
    }

    /**
     * Sets isFlagRead to "1" for one note through the provider URI ending in that id, also
     * matching bID against the same id.
     */
    public Boolean markRead(String id) {
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher7hdpro.notes/note/" + id);
        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereArgs = {
            id
        };
        ContentValues values = new ContentValues();
        values.put("isFlagRead", "1");

        int updateCount = resolver.update(uri, values, "bID = ?", whereArgs);
        Boolean flag = null;
        // Only exactly one updated row counts as success; zero or several rows return false.
        if (updateCount == 1) {
            flag = true;
        } else {
            if (db != null && db.isOpen())
                db.close();
            flag = false;
        }

        return flag;
    }

    /**
     * Of the 20 highest-bID rows, keeps only those whose isFlagRead is exactly "0"; a null flag is
     * skipped, and no rows gives an empty list.
     */
    public List getUnreadNotes() {
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher7hdpro.notes/note");
        List list = new ArrayList();
        // The LIMIT clause rides inside the sort order string handed to the provider.
        Cursor cursor = resolver.query(uri, null, null, null, "bID desc LIMIT 20");

        if (cursor != null) {
            if (cursor.equals("")) {

            } else {
                while (cursor.moveToNext()) {
                    NoticeItem notice = new NoticeItem();
                    if ("0".equals(cursor.getString(cursor.getColumnIndex("isFlagRead")))) {
                        notice.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("bID"))));
                        notice.setLocale(cursor.getString(cursor.getColumnIndex("locale")));
                        notice.setPackName(cursor.getString(cursor.getColumnIndex("strAppPackName")));
                        notice.setTitle(cursor.getString(cursor.getColumnIndex("strTitle")));
                        notice.setDescription(cursor.getString(cursor.getColumnIndex("strDescription")));
                        notice.setDetailsUrl(cursor.getString(cursor.getColumnIndex("urlDetails")));
                        notice.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                        notice.setIconUrl(cursor.getString(cursor.getColumnIndex("urlIcon")));
                        notice.setReadFlag(cursor.getString(cursor.getColumnIndex("isFlagRead")));
                        notice.setIconPath(cursor.getString(cursor.getColumnIndex("iconPath")));

                        list.add(notice);
                    }
                }
            }
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    /**
     * Type 1 keeps every row of the 20 newest, type 0 keeps only rows whose strType is "POPUP",
     * and any other type returns an empty list.
     */
    public List getNotesByType(int type) {
        List list = new ArrayList();
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher7hdpro.notes/note");
        Cursor cursor = resolver.query(uri, null, null, null, "bID desc LIMIT 20");

        if (cursor != null) {
            if (cursor.equals("")) {

            } else {
                while (cursor.moveToNext()) {
                    NoticeItem notice = new NoticeItem();
                    String noticeType = cursor.getString(cursor.getColumnIndex("strType"));
                    // For example, of rows with strType "POPUP", "NEWS" and null, type 1 returns
                    // all three and type 0 returns only the first.
                    if (type == 1) {
                        fillNote(list, cursor, notice, noticeType);
                    } else if (type == 0 && "POPUP".equals(noticeType)) {
                        fillNote(list, cursor, notice, noticeType);
                    }
                }
            }
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    /**
     * Each list element must be a Map whose values are Strings; "bID" must parse as an integer, or
     * Integer.valueOf throws a NumberFormatException.
     */
    public void insertNotes(ArrayList list) {
        SQLiteDatabase db = this.getWritableDatabase();
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher7hdpro.notes/note");
        // One ContentValues is reused for every row; each iteration puts the same keys again, so
        // no value carries over from the previous map.
        ContentValues values = new ContentValues();
        for (int i = 0; i < list.size(); i++) {
            values.put("bID", Integer.valueOf((String) ((Map) list.get(i)).get("bID")));
            values.put("locale", (String) ((Map) list.get(i)).get("locale"));
            values.put("strAppPackName", (String) ((Map) list.get(i)).get("strAppPackName"));
            values.put("strTitle", (String) ((Map) list.get(i)).get("strTitle"));
            values.put("strDescription", (String) ((Map) list.get(i)).get("strDescription"));
            values.put("urlDetails", (String) ((Map) list.get(i)).get("urlDetails"));
            values.put("updateTime", (String) ((Map) list.get(i)).get("updateTime"));
            values.put("urlIcon", (String) ((Map) list.get(i)).get("urlIcon"));
            values.put("strType", (String) ((Map) list.get(i)).get("strType"));

            // New rows get the placeholder icon path "unknow" and read flag "0", so getUnreadNotes
            // picks them up as unread.
            values.put("iconPath", "unknow");
            values.put("isFlagRead", "0");

            resolver.insert(uri, values);
        }

        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Deletes every row beyond the first pageSize when rows are ordered by bID descending, so the
     * highest bIDs survive; a null cursor returns false, otherwise true.
     */
    public Boolean trimNotes(int pageSize) {
        Cursor cursor = queryNotes("note", true);
        if (cursor == null) {
            return false;
        }
        int noteCount = cursor.getCount();
        List idString = new ArrayList();
        // With 25 rows and pageSize 20, rows 21 to 25 in this order, the five lowest bIDs, are
        // collected; with 20 or fewer rows nothing is collected.
        if (noteCount > pageSize) {
            int i = 0;
            while (cursor.moveToNext()) {
                i++;
                String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("bID")));
                if (i > pageSize) {
                    idString.add(id);
                }
            }
        }

        if (idString.size() > 0) {
            for (String id : (List<String>)idString) {
                String[] whereArgs = {
                    id
                };
                // Each delete targets the URI ending in the id and also matches bID against it.
                resolver.delete(Uri.parse("content://mobi.ralvoto.launcher7hdpro.notes/note/" + id), "bID = ?", whereArgs);
            }
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return true;
    }

    /**
     * get max [bID] from DB
     */
    public String getMaxId() {
        Uri uri = Uri.parse("content://mobi.ralvoto.launcher7hdpro.notes/note");
        // Scans every row with no sort or limit and keeps the largest bID; an empty table or a
        // null cursor leaves maxId at 0.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int maxId = 0;
        if (cursor != null) {
            if (cursor.equals("")) {

            } else {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("bID"));
                    if (id >= maxId) {
                        maxId = id;
                    }
                }
            }
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return String.valueOf(maxId); // if DB is empty then return "0"
    }

    /**
     * Set only by onUpgrade to the version the database had before the upgrade.
     */
    int oldVersion;

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.oldVersion = oldVersion;
        // Only a version 1 database lacks strType, so only that case adds the column, giving the
        // same layout onCreate builds at version 2.
        if (this.oldVersion < 2) {
            String sql = "ALTER TABLE note ADD COLUMN strType TEXT;";
            db.execSQL(sql);
        }
    }

}
