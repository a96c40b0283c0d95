/*
 * Opens and migrates the launcher's SQLite file "launcher.db" at schema version 20, and creates
 * the favorites, applock, userclicks, messages and customicon tables for a new database. onUpgrade
 * runs a chain of private step methods in version order. Each step is guarded by the running
 * version number, and most of them wrap their SQL in their own transaction and return whether it
 * committed. Most steps scan the favorites table with a cursor, parse each stored intent string
 * with Intent.parseUri, and then rewrite, tag or delete rows by _id or by exact intent text. If
 * the chain does not end at 20, every table is dropped and onCreate rebuilds them; onCreate also
 * tries to import rows from an older settings provider and allocates widget ids for imported
 * widget rows.
 */
package cn.belrotor.launcher2;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.util.AppWidgetUtils;
import cn.belrotor.launcher2.util.DefaultIntents;
import cn.belrotor.launcher2.util.LogUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class LauncherDatabaseHelper extends SQLiteOpenHelper {
   /**
    * Supplies the content resolver, the AppWidgetManager instance, the search system service and
    * the Context-taking helper calls used by the migration steps.
    */
   private final Context context;
   /**
    * One host serves two jobs: it wipes all its widget ids when a fresh database is created, and
    * it allocates new ids when old widget rows are converted.
    */
   private final AppWidgetHost appWidgetHost;

   LauncherDatabaseHelper(Context context) {
      // This version must equal the target that onUpgrade counts up to. SQLiteOpenHelper calls
      // onCreate when the file is new and onUpgrade when the stored version is lower than this
      // one.
      super(context, "launcher.db", (SQLiteDatabase.CursorFactory)null, 20);
      this.context = context;
      this.appWidgetHost = new AppWidgetHost(context, 1024);
   }

   /**
    * Copies every row of an older favorites cursor into this database's favorites table and
    * returns how many rows were inserted. Column indices are resolved first, so a cursor that
    * lacks any listed column throws IllegalArgumentException before anything is written. All rows
    * are read into memory, then inserted inside a single transaction.
    */
   private int copyRowsToFavorites(SQLiteDatabase db, Cursor c) {
      int idIndex = c.getColumnIndexOrThrow("_id");
      int intentIndex = c.getColumnIndexOrThrow("intent");
      int titleIndex = c.getColumnIndexOrThrow("title");
      int customTitleIndex = c.getColumnIndexOrThrow("customTitle");
      int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
      int iconIndex = c.getColumnIndexOrThrow("icon");
      int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
      int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
      int containerIndex = c.getColumnIndexOrThrow("container");
      int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
      int screenIndex = c.getColumnIndexOrThrow("screen");
      int cellXIndex = c.getColumnIndexOrThrow("cellX");
      int cellYIndex = c.getColumnIndexOrThrow("cellY");
      int uriIndex = c.getColumnIndexOrThrow("uri");
      int displayModeIndex = c.getColumnIndexOrThrow("displayMode");
      int installTimeIndex = c.getColumnIndexOrThrow("installTime");
      int taskbarOrderIndex = c.getColumnIndexOrThrow("taskbarOrder");
      // The array is sized from getCount, and the loop advances from the cursor's current
      // position. It is therefore filled completely only when the caller has not moved the cursor
      // yet.
      ContentValues[] rows = new ContentValues[c.getCount()];

      for(int i = 0; c.moveToNext(); ++i) {
         ContentValues values = new ContentValues(c.getColumnCount());
         values.put("_id", c.getLong(idIndex));
         values.put("intent", c.getString(intentIndex));
         values.put("title", c.getString(titleIndex));
         values.put("customTitle", c.getString(customTitleIndex));
         values.put("iconType", c.getInt(iconTypeIndex));
         values.put("icon", c.getBlob(iconIndex));
         values.put("iconPackage", c.getString(iconPackageIndex));
         values.put("iconResource", c.getString(iconResourceIndex));
         values.put("container", c.getInt(containerIndex));
         values.put("itemType", c.getInt(itemTypeIndex));
         // Widget ids are not carried over from the old source. -1 matches the column default, and
         // allocateWidgetIds later assigns fresh ids to the widget rows.
         values.put("appWidgetId", -1);
         values.put("screen", c.getInt(screenIndex));
         values.put("cellX", c.getInt(cellXIndex));
         values.put("cellY", c.getInt(cellYIndex));
         values.put("uri", c.getString(uriIndex));
         values.put("displayMode", c.getInt(displayModeIndex));
         values.put("installTime", c.getInt(installTimeIndex));
         values.put("taskbarOrder", c.getInt(taskbarOrderIndex));
         rows[i] = values;
      }

      db.beginTransaction();
      int total = 0;

      try {
         for(ContentValues values : rows) {
            // A negative rowid means the insert failed. Returning here skips
            // setTransactionSuccessful, so endTransaction rolls back every earlier insert. For
            // example, with three rows where the second insert fails, total is 1 at that moment,
            // yet nothing is kept and 0 is returned.
            if(db.insert("favorites", null, values) < 0L) {
               return 0;
            }

            ++total;
         }

         db.setTransactionSuccessful();
         return total;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Returns the first installed widget provider whose component lives in packageName. It returns
    * null when the manager gives no list or nothing matches. If a package has several providers,
    * the list order decides which one is returned.
    */
   private ComponentName findWidgetProvider(String packageName) {
      List<AppWidgetProviderInfo> providers = AppWidgetManager.getInstance(this.context).getInstalledProviders();
      if(providers != null) {
         int size = providers.size();

         for(int i = 0; i < size; ++i) {
            ComponentName provider = providers.get(i).provider;
            if(provider != null && provider.getPackageName().equals(packageName)) {
               return provider;
            }
         }

         return null;
      }

      return null;
   }

   /**
    * Notifies observers of the provider's content URI that favorites changed. Passing a null
    * observer means no observer is excluded from the notification.
    */
   private void notifyFavoritesChanged() {
      this.context.getContentResolver().notifyChange(LauncherProvider.CONTENT_URI, null);
   }

   /**
    * Imports favorites from the old settings provider into the new table. It returns true only
    * when at least one row was inserted. In that case the source rows are deleted and widget ids
    * are allocated for the imported rows.
    */
   private boolean convertFromOlderFormat(SQLiteDatabase db) {
      LogUtils.logDebug("Launcher.LauncherProvider", "converting database from an older format, but not onUpgrade");
      Uri uri = Uri.parse("content://settings/old_favorites?notify=true");
      ContentResolver resolver = this.context.getContentResolver();
      Cursor cursor = null;

      try {
         cursor = resolver.query(uri, null, null, null, null);
      } catch (Exception e) {
         // the old favorites provider may not exist on this device
      }

      boolean converted;
      // An empty result and a failed query, which leaves cursor null, both take the else branch
      // and report no conversion.
      if(cursor != null && cursor.getCount() > 0) {
         int count;
         // The cursor is closed on every path: before rethrowing if the copy throws, and right
         // after the copy otherwise.
         try {
            count = this.copyRowsToFavorites(db, cursor);
         } catch (Throwable e) {
            cursor.close();
            throw e;
         }

         converted = count > 0;
         cursor.close();
         // Source rows are removed only after a copy that inserted something. A failed or empty
         // import leaves them in place for a later attempt.
         if(converted) {
            resolver.delete(uri, null, null);
         }
      } else {
         converted = false;
         if(cursor != null) {
            cursor.close();
         }
      }

      if(converted) {
         LogUtils.logDebug("Launcher.LauncherProvider", "converted and now triggering widget upgrade");
         // Runs only after an import, because only imported rows can still carry the older widget
         // item types that allocateWidgetIds looks for.
         this.allocateWidgetIds(db);
      }

      return converted;
   }

   /**
    * Version 20 step. Each favorite's parsed intent goes through ItemCache.tagShortcutIntent, and
    * a non-null result is stored back under the same _id. Rows with unparsable intent text are
    * skipped. A null intent column is passed on as a null intent. Rows for which the helper
    * returns null keep their old text.
    */
   private boolean resolveIntentUris(SQLiteDatabase db, int oldVersion) {
      db.beginTransaction();

      try {
         Cursor cursor = null;

         try {
            cursor = db.query("favorites", new String[]{"_id", "intent"}, null, null, null, null, null);
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int intentIndex = cursor.getColumnIndexOrThrow("intent");

            while(cursor.moveToNext()) {
               try {
                  String uri = cursor.getString(intentIndex);
                  Intent intent;
                  if(uri != null) {
                     try {
                        intent = Intent.parseUri(uri, 0);
                     } catch (URISyntaxException e) {
                        // continue skips only this row; the cursor loop and the transaction go on.
                        continue;
                     }
                  } else {
                     intent = null;
                  }

                  Intent tagged = ItemCache.tagShortcutIntent(this.context, intent, false);
                  if(tagged != null) {
                     String[] args = new String[]{String.valueOf(cursor.getLong(idIndex))};
                     ContentValues values = new ContentValues();
                     values.put("intent", tagged.toUri(0));
                     db.update("favorites", values, "Favorites._ID = ?", args);
                  }
               } catch (Exception e) {
                  // An exception while handling one row is logged and the loop moves on. One bad
                  // row stops neither the other rows nor the commit.
                  LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "updateToVersion 3.1 loading interrupted:", e);
               }
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         // Reached after the scan even if individual rows failed. Only an SQLException escaping
         // the query or the column lookup makes the step return false.
         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   private boolean updateBrowserShortcuts(SQLiteDatabase db, String newIntentStr) {
      db.beginTransaction();

      try {
         Cursor cursor = null;

         try {
            cursor = db.query("favorites", new String[]{"_id", "intent", "itemType"}, null, null, null, null, null);

            while(cursor.moveToNext()) {
               try {
                  // Columns are read by their position in the projection: 0 is _id, 1 is intent, 2
                  // is itemType.
                  switch(cursor.getInt(2)) {
                  case 1: {
                     String uri = cursor.getString(1);
                     Intent intent;
                     try {
                        intent = Intent.parseUri(uri, 0);
                     } catch (URISyntaxException e) {
                        // This break leaves the switch, so a malformed intent just skips the row.
                        break;
                     }

                     if(intent.getData() != null && intent.getData().toString().contains("http://")) {
                        db.execSQL("UPDATE favorites SET intent=? WHERE intent=?;", new Object[]{newIntentStr, intent.toUri(0)});
                     }
                     break;
                  }
                  default:
                     break;
                  }
               } catch (Exception e) {
                  LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "updateBrowser loading interrupted:", e);
               }
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Finds the widget provider shipped in the package of the component that AppWidgetUtils picks
    * from the search service. Returns null when there is no such component or its package offers
    * no widget.
    */
   private ComponentName findSearchWidgetProvider() {
      ComponentName searchComponent = AppWidgetUtils.getSearchComponent((SearchManager)this.context.getSystemService("search"));
      return searchComponent == null ? null : this.findWidgetProvider(searchComponent.getPackageName());
   }

   /**
    * Version 17 step. For favorites of item type 1, adds an "el_intent_key" extra holding the
    * current time in milliseconds as a string, then saves the intent back. Rows are handled one at
    * a time, so each row gets the clock value read when it is reached.
    */
   private boolean tagIntentsWithTimestamp(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         Cursor cursor = null;

         try {
            cursor = db.query("favorites", new String[]{"_id", "intent", "itemType"}, null, null, null, null, null);

            while(cursor.moveToNext()) {
               try {
                  int itemType = cursor.getInt(2);
                  long id = cursor.getLong(0);
                  switch(itemType) {
                  case 1: {
                     String uri = cursor.getString(1);
                     Intent intent;
                     try {
                        intent = Intent.parseUri(uri, 0);
                        // A null parse result skips the row without touching it.
                        if(intent == null) {
                           continue;
                        }
                     } catch (URISyntaxException e) {
                        break;
                     }

                     String action = intent.getAction();
                     String data = null;
                     if(intent.getData() != null) {
                        data = intent.getData().toString();
                     }

                     String type = intent.getType();
                     // A row whose action, data or MIME type matches any of these constants keeps
                     // its intent unchanged; every other type-1 row is tagged. A row with no data
                     // URI passes all three data checks, so it is tagged unless its action or type
                     // matches.
                     if(!"mobi.ralvoto.launcher7hdpro.hub.HubActivity.START".equals(action) && (data == null || !data.contains("http://m.vendor.example")) && !"vnd.android-dir/mms-sms".equals(type) && !"content://contacts/people".equals(data) && !"android.intent.action.DIAL".equals(action) && !"http://m.vendor.example".equals(data)) {
                        String[] args = new String[]{String.valueOf(id)};
                        ContentValues values = new ContentValues();
                        new Intent();
                        values.put("intent", ((Intent)intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis())).clone()).toUri(0));
                        db.update("favorites", values, "Favorites._ID = ?", args);
                     }
                     break;
                  }
                  default:
                     break;
                  }
               } catch (Exception e) {
                  LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "updateToVersion17 loading interrupted:", e);
               }
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Version 19 step. Every favorite with container -200 and a screen of 0 or more gets screen
    * -10. For example, a row with container -200 and screen 2 becomes screen -10. A row with
    * screen -1, or with any other container, is left as is.
    */
   private boolean moveOffScreenItems(SQLiteDatabase db, int oldVersion) {
      db.beginTransaction();

      try {
         Cursor cursor = null;

         try {
            cursor = db.query("favorites", new String[]{"_id", "screen", "container"}, null, null, null, null, null);
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int containerIndex = cursor.getColumnIndexOrThrow("container");
            int screenIndex = cursor.getColumnIndexOrThrow("screen");
            // One values object serves every update, because the only value written is the fixed
            // screen.
            ContentValues values = new ContentValues();
            values.put("screen", Integer.valueOf(-10));

            while(cursor.moveToNext()) {
               try {
                  if(cursor.getInt(containerIndex) == -200L && cursor.getInt(screenIndex) >= 0) {
                     db.update("favorites", values, "Favorites._ID = ?", new String[]{String.valueOf(cursor.getLong(idIndex))});
                  }
               } catch (Exception e) {
                  LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "updateToVersion 19 loading interrupted:", e);
               }
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Version 16 step. Deletes favorites whose intent equals the fixed shortcut URI serialized with
    * the boolean extra "our_custom_sys_shortcut". If parsing fails, the raw URI text is used as
    * the match instead. Any exception from the delete is printed and ignored. The step returns
    * createCustomIconTable's result, so it reports false whenever that table cannot be created,
    * including when it already exists.
    */
   private boolean removeAppPresenterShortcut(SQLiteDatabase db) {
      try {
         String uri = "#Intent;action=mobi.ralvoto.launcher.AppPresenter.START;category=android.intent.category.DEFAULT;end";
         Intent intent = null;

         try {
            intent = Intent.parseUri("#Intent;action=mobi.ralvoto.launcher.AppPresenter.START;category=android.intent.category.DEFAULT;end", 0);
         } catch (URISyntaxException e) {
            e.printStackTrace();
         }

         if(intent != null) {
            intent.putExtra("our_custom_sys_shortcut", true);
            uri = intent.toUri(0);
         }

         db.execSQL(String.format("DELETE FROM favorites WHERE intent=\'%s\';", uri));
      } catch (Exception e) {
         e.printStackTrace();
      }

      return this.createCustomIconTable(db);
   }

   /**
    * Version 18 step. Every favorite with a positive item type has its intent rebuilt by
    * ItemCache.tagIntent and written back under its _id. tagIntent receives the item type and the
    * version the upgrade chain had reached.
    */
   private boolean rewriteIntentsWithContext(SQLiteDatabase db, int oldVersion) {
      // The legacy files and caches are cleared before the transaction begins, so a later rollback
      // of the database work does not restore them.
      LegacyCleaner.clearLegacyFiles(this.context);
      LegacyCleaner.clearLegacyCaches(this.context);
      db.beginTransaction();

      try {
         Cursor cursor = null;

         try {
            cursor = db.query("favorites", new String[]{"_id", "intent", "itemType", "container"}, null, null, null, null, null);
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int intentIndex = cursor.getColumnIndexOrThrow("intent");
            int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");

            while(cursor.moveToNext()) {
               try {
                  int itemType = cursor.getInt(itemTypeIndex);
                  // The two tests together mean itemType > 0. Rows of type 0 or a negative type
                  // keep their stored intent.
                  if(itemType != 0 && itemType >= 0) {
                     String uri = cursor.getString(intentIndex);
                     Intent intent;
                     if(uri != null) {
                        try {
                           intent = Intent.parseUri(uri, 0);
                        } catch (URISyntaxException e) {
                           continue;
                        }
                     } else {
                        intent = null;
                     }

                     // Any exception from tagging or writing this row is logged below, and the
                     // loop continues with the next row.
                     Intent tagged = ItemCache.tagIntent(this.context, intent, itemType, oldVersion);
                     String[] args = new String[]{String.valueOf(cursor.getLong(idIndex))};
                     ContentValues values = new ContentValues();
                     values.put("intent", tagged.toUri(0));
                     db.update("favorites", values, "Favorites._ID = ?", args);
                  }
               } catch (Exception e) {
                  LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "updateToVersion 3.1 loading interrupted:", e);
               }
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Version 15 step. It changes nothing and reports success, so the chain moves past 15.
    */
   private boolean noOpUpgrade(SQLiteDatabase db) {
      return true;
   }

   /**
    * Version 14 step. The empty-string default lets existing rows satisfy NOT NULL. If the column
    * already exists, ALTER TABLE throws and the step returns false.
    */
   private boolean addCustomIconPathColumn(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         db.execSQL("ALTER TABLE favorites ADD COLUMN customIconPath TEXT NOT NULL DEFAULT \'\';");
         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Version 13 step. Points type-1 favorites that have an http data URI at a fixed search URL
    * intent carrying a "type" string extra.
    */
   private boolean updateGoogleSearchShortcut(SQLiteDatabase db) {
      return this.updateBrowserShortcuts(db, "http://www.google.com/search#Intent;action=android.intent.action.VIEW;S.type=shortcut.browser.ralvoto;end");
   }

   /**
    * Version 12 step. It returns true unconditionally, because createMessagesTable handles its own
    * errors and returns nothing.
    */
   private boolean upgradeToCreateMessages(SQLiteDatabase db) {
      this.createMessagesTable(db);
      return true;
   }

   /**
    * Creates the messages table without a transaction. A null db is ignored, and any failure, such
    * as the table already existing, is only printed.
    */
   private void createMessagesTable(SQLiteDatabase db) {
      if(db != null) {
         try {
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY,read INTEGER NOT NULL DEFAULT 0,type INTEGER NOT NULL DEFAULT 0,hide INTEGER NOT NULL DEFAULT 0,content TEXT,locale TEXT,time INTEGER);");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Creates the customicon table in its own transaction. Returns true only when CREATE TABLE
    * succeeded; a null db or any exception gives false.
    */
   private boolean createCustomIconTable(SQLiteDatabase db) {
      boolean created = false;
      if(db != null) {
         try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE customicon(_id INTEGER PRIMARY KEY,intent TEXT,origin_path TEXT,icbk_name INTEGER,icon_rule INTEGER,cut_fillet INTEGER,has_cover INTEGER,has_shadow INTEGER);");
            db.setTransactionSuccessful();
            created = true;
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            db.endTransaction();
         }
      }

      return created;
   }

   /**
    * Version 11 step. Deletes type-1 favorites whose action, data or component class matches one
    * of the listed constants, and keeps all others.
    */
   private boolean removeLegacyShortcuts(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         Cursor cursor = null;

         try {
            cursor = db.query("favorites", new String[]{"_id", "intent", "itemType"}, null, null, null, null, null);

            while(cursor.moveToNext()) {
               try {
                  int itemType = cursor.getInt(2);
                  long id = cursor.getLong(0);
                  switch(itemType) {
                  case 1: {
                     String uri = cursor.getString(1);
                     try {
                        Intent intent = Intent.parseUri(uri, 0);
                        String action = intent.getAction();
                        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
                        String data = null;
                        if(intent.getData() != null) {
                           data = intent.getData().toString();
                        }

                        // continue keeps the row. Only a row that matches at least one constant
                        // falls through to the delete below.
                        if(!"cn.belrotor.launcher2.AppPresenter.START".equals(action) && !"cn.belrotor.launcher2.Wallpaper.START".equals(action) && !"cn.belrotor.launcher2.SETTINGS".equals(action) && !"http://m.vendor.example/?from=desktop".equals(data) && !"cn.belrotor.theme.ui.ThemeSelectActivity".equals(className)) {
                           continue;
                        }

                        // The row is removed through a request built from
                        // FavoritesContract.buildItemUri for this id, with no extra selection.
                        FavoriteDeleteRequest request = new FavoriteDeleteRequest(FavoritesContract.buildItemUri(id, false), (String)null, (String[])null);
                        db.delete(request.uri, request.selection, request.selectionArgs);
                     } catch (URISyntaxException e) {
                        break;
                     }
                     break;
                  }
                  default:
                     break;
                  }
               } catch (Exception e) {
                  LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "updateToVersion11 loading interrupted:", e);
               }
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Version 10 step for type-1 favorites. Rows whose action is either manager action are deleted.
    * Otherwise, rows whose data equals one of two fixed URLs, or whose component class is the
    * stock browser activity, are pointed at a fixed search intent.
    */
   private boolean replaceBrowserIntents(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         Cursor cursor = null;

         try {
            cursor = db.query("favorites", new String[]{"_id", "intent", "itemType"}, null, null, null, null, null);

            while(cursor.moveToNext()) {
               try {
                  int itemType = cursor.getInt(2);
                  long id = cursor.getLong(0);
                  switch(itemType) {
                  case 1: {
                     String uri = cursor.getString(1);
                     Intent intent;
                     try {
                        intent = Intent.parseUri(uri, 0);
                     } catch (URISyntaxException e) {
                        break;
                     }

                     // The manager test comes first, so a manager row is deleted even if it would
                     // also pass the browser test.
                     if(!"mobi.ralvoto.launcher.MANAGER".equals(intent.getAction()) && !IntentActions.managerAction.equals(intent.getAction())) {
                        if(intent.getData() != null && ("http://m.vendor.example".equals(intent.getData().toString()) || "http://m.vendor.example/?from=desktop".equals(intent.getData().toString())) || intent.getComponent() != null && "com.android.browser.BrowserActivity".equals(intent.getComponent().getClassName())) {
                           // The UPDATE matches by intent text, so every row carrying this intent
                           // changes, not only the current _id.
                           db.execSQL("UPDATE favorites SET intent=? WHERE intent=?;", new Object[]{"http://www.google.com/search#Intent;action=android.intent.action.VIEW;end", intent.toUri(0)});
                        }
                        continue;
                     }

                     FavoriteDeleteRequest request = new FavoriteDeleteRequest(FavoritesContract.buildItemUri(id, false), (String)null, (String[])null);
                     db.delete(request.uri, request.selection, request.selectionArgs);
                     break;
                  }
                  default:
                     break;
                  }
               } catch (Exception e) {
                  LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "updateToVersion10 loading interrupted:", e);
               }
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }
         }

         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Version 9 step. Deletes rows holding either manager shortcut intent, each serialized with the
    * boolean extra "our_custom_sys_shortcut". It then rewrites one exact browser intent string to
    * another.
    */
   private boolean replaceManagerShortcut(SQLiteDatabase db) {
      Intent managerShortcut = null;
      db.beginTransaction();

      try {
         String managerUri = IntentActions.managerUri;
         Intent managerIntent = null;

         try {
            managerIntent = Intent.parseUri("#Intent;action=mobi.ralvoto.launcher.MANAGER;end", 0);
            managerShortcut = Intent.parseUri(managerUri, 0);
         } catch (URISyntaxException e) {
            e.printStackTrace();
         }

         String managerIntentUri;
         // If either parse failed, neither intent gets the extra. The first delete then matches
         // the raw action URI, and the second matches IntentActions.managerUri unchanged.
         if(managerIntent != null && managerShortcut != null) {
            managerIntent.putExtra("our_custom_sys_shortcut", true);
            managerShortcut.putExtra("our_custom_sys_shortcut", true);
            managerIntentUri = managerIntent.toUri(0);
            managerUri = managerShortcut.toUri(0);
         } else {
            managerIntentUri = "#Intent;action=mobi.ralvoto.launcher.MANAGER;end";
         }

         db.execSQL(String.format("DELETE FROM favorites WHERE intent=\'%s\';", managerIntentUri));
         db.execSQL(String.format("DELETE FROM favorites WHERE intent=\'%s\';", managerUri));
         db.execSQL(String.format("UPDATE favorites SET intent=\'%s\' WHERE intent=\'%s\';", "http://m.vendor.example/?from=desktop#Intent;action=android.intent.action.VIEW;end", "http://m.vendor.example#Intent;action=android.intent.action.VIEW;end"));
         // The two deletes and the update share one transaction. An exception from any of them
         // rolls back all three and returns false.
         db.setTransactionSuccessful();
      } catch (Exception e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }

      return true;
   }

   /**
    * Version 8 step. Replaces one exact stored intent string, the stock browser launcher intent,
    * with a fixed VIEW intent. Rows with any other text are untouched, and finding no match still
    * counts as success.
    */
   private boolean replaceBrowserShortcut(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         db.execSQL(String.format("UPDATE favorites SET intent=\'%s\' WHERE intent=\'%s\';", "http://m.vendor.example#Intent;action=android.intent.action.VIEW;end", "#Intent;action=android.intent.action.VIEW;category=android.intent.category.LAUNCHER;component=com.android.browser/.BrowserActivity;end"));
         db.setTransactionSuccessful();
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }

      return true;
   }

   /**
    * Version 7 step. Adds customTitle with an empty default and swaps one exact image-picking
    * intent string for another. Both statements share one transaction, so if either fails, for
    * example because the column already exists, both are undone and the step returns false.
    */
   private boolean addCustomTitleColumn(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         db.execSQL("ALTER TABLE favorites ADD COLUMN customTitle TEXT NOT NULL DEFAULT \'\';");
         db.execSQL(String.format("UPDATE favorites SET intent=\'%s\' WHERE intent=\'%s\';", "#Intent;action=android.intent.action.VIEW;category=android.intent.category.DEFAULT;type=vnd.android.cursor.dir/image;end", "#Intent;action=android.intent.action.GET_CONTENT;category=android.intent.category.DEFAULT;type=image/*;end"));
         db.setTransactionSuccessful();
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }

      return true;
   }

   /**
    * Version 6 step. For favorites of item types 0 to 3, folds cellX and cellY into a single value
    * from CellLayout.cellToIndex, stored in cellX, and sets cellY to -1.
    */
   private boolean convertCellCoordinates(SQLiteDatabase db) {
      // buildOrWhereString builds the selection that limits the query to these four item types.
      String selection = LauncherProvider.buildOrWhereString("itemType", new int[]{0, 1, 2, 3});
      db.beginTransaction();

      try {
         Cursor cursor = db.query("favorites", new String[]{"_id", "cellX", "cellY"}, selection, null, null, null, null);
         LogUtils.logDebug("Launcher.LauncherProvider", "found upgrade cursor count=" + cursor.getCount());
         ContentValues values = new ContentValues();

         while(cursor != null && cursor.moveToNext()) {
            try {
               long id = cursor.getLong(0);
               int cellX = cursor.getInt(1);
               int cellY = cursor.getInt(2);
               // A negative cellY marks a row as already converted, so that row is skipped. A row
               // at cellX 1, cellY 2 gets cellX = cellToIndex(1, 2) and cellY -1, and running the
               // step again leaves it alone.
               if(cellY >= 0) {
                  String where = "_id=" + id;
                  values.clear();
                  values.put("cellX", Integer.valueOf(CellLayout.cellToIndex(cellX, cellY)));
                  values.put("cellY", Integer.valueOf(-1));
                  db.update("favorites", values, where, null);
               }
            } catch (RuntimeException e) {
               // A RuntimeException on one row is logged, and the loop continues with the
               // remaining rows.
               LogUtils.logErrorWithThrowable("Launcher.LauncherProvider", "Problem update cellX,cellY to index", e);
            }
         }

         if(cursor != null) {
            cursor.close();
         }

         db.setTransactionSuccessful();
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }

      return true;
   }

   /**
    * Version 5 step. Rewrites the DIAL intent stored with a "tel:" data prefix to the plain DIAL
    * intent; only exact string matches change.
    */
   private boolean replaceDialIntents(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         db.execSQL(String.format("UPDATE favorites SET intent=\'%s\' WHERE intent=\'%s\';", "#Intent;action=android.intent.action.DIAL;end", "tel:#Intent;action=android.intent.action.DIAL;end"));
         db.setTransactionSuccessful();
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }

      return true;
   }

   /**
    * Version 4 step. The -1 default gives existing rows a value that satisfies NOT NULL. An
    * existing column makes ALTER TABLE throw, and the step then returns false.
    */
   private boolean addTaskbarOrderColumn(SQLiteDatabase db) {
      db.beginTransaction();

      try {
         db.execSQL("ALTER TABLE favorites ADD COLUMN taskbarOrder INTEGER NOT NULL DEFAULT -1;");
         db.setTransactionSuccessful();
         return true;
      } catch (SQLException e) {
         LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         return false;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Version 3 step. Rebuilds launch intents from ToolbarShortcutManager's component list and
    * replaces each one, by exact intent text, with the intent of the toolbar item at the same
    * index. It then replaces the DefaultIntents home intent with the default intent. Returns true
    * only if the transaction committed.
    */
   private boolean updateToolbarIntents(SQLiteDatabase db) {
      boolean updated = false;
      ArrayList<Intent> oldIntents = new ArrayList<>();
      ArrayList toolbarItems = ToolbarShortcutManager.getToolbarItems(this.context);
      ArrayList components = ToolbarShortcutManager.getComponents(this.context);
      // Items are paired by index, so both lists must have the same length. On a mismatch nothing
      // is written and the step returns false.
      if(components.size() != toolbarItems.size()) {
         LogUtils.logError("Launcher.LauncherProvider", "update datebases to version 3 failed!!");
      } else {
         for(int i = 0; i < components.size(); ++i) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent((ComponentName)components.get(i));
            // The UPDATE below compares serialized text. A stored row changes only if its intent
            // string equals this intent's toUri(0) exactly, flags included.
            intent.setFlags(270532608);
            oldIntents.add(intent);
         }

         db.beginTransaction();

         try {
            for(int i = 0; i < oldIntents.size(); ++i) {
               Intent oldIntent = oldIntents.get(i);
               Intent newIntent = ((AppInfo)toolbarItems.get(i)).getIntent();
               LogUtils.logDebug("Launcher.LauncherProvider", "ToolbarIntent.No" + i + " : " + oldIntent.toUri(0));
               // With three components and three toolbar items, for example, this issues three
               // UPDATE statements, one per index. Each statement may change several rows.
               db.execSQL(String.format("UPDATE favorites SET intent=\'%s\' WHERE intent=\'%s\';", newIntent.toUri(0), oldIntent.toUri(0)));
            }

            Intent homeIntent = DefaultIntents.getHomeIntent(this.context);
            db.execSQL(String.format("UPDATE favorites SET intent=\'%s\' WHERE intent=\'%s\';", DefaultIntents.getDefaultIntent(this.context).toUri(0), homeIntent.toUri(0)));
            db.setTransactionSuccessful();
            updated = true;
         } catch (SQLException e) {
            LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         } finally {
            db.endTransaction();
         }
      }

      return updated;
   }

   /**
    * Converts favorites rows of item types 1000, 1001 and 1002 into item-type 4 widget rows, each
    * with a newly allocated widget id, and then binds that id to a provider component.
    */
   private void allocateWidgetIds(SQLiteDatabase db) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
      String selection = LauncherProvider.buildOrWhereString("itemType", new int[]{1000, 1002, 1001});
      db.beginTransaction();
      Cursor cursor = null;

      try {
         cursor = db.query("favorites", new String[]{"_id", "itemType"}, selection, null, null, null, null);
         LogUtils.logDebug("Launcher.LauncherProvider", "found upgrade cursor count=" + cursor.getCount());
         ContentValues values = new ContentValues();

         while(cursor != null && cursor.moveToNext()) {
            long favoriteId = cursor.getLong(0);
            int itemType = cursor.getInt(1);

            try {
               // The id is allocated before the row is updated, and the row update and the binding
               // happen one row at a time.
               int appWidgetId = this.appWidgetHost.allocateAppWidgetId();
               LogUtils.logDebug("Launcher.LauncherProvider", "allocated appWidgetId=" + appWidgetId + " for favoriteId=" + favoriteId);
               values.clear();
               values.put("itemType", Integer.valueOf(4));
               values.put("appWidgetId", Integer.valueOf(appWidgetId));
               // Type 1001 rows get a 4 by 1 span; types 1000 and 1002 get 2 by 2.
               if(itemType == 1001) {
                  values.put("spanX", Integer.valueOf(4));
                  values.put("spanY", Integer.valueOf(1));
               } else {
                  values.put("spanX", Integer.valueOf(2));
                  values.put("spanY", Integer.valueOf(2));
               }

               db.update("favorites", values, "_id=" + favoriteId, null);
               // Type 1000 and type 1002 each bind to the fixed component named in their branch.
               // Type 1001 binds to the result of findSearchWidgetProvider, which can be null.
               if(itemType == 1000) {
                  AppWidgetUtils.bindAppWidget(appWidgetManager, appWidgetId, new ComponentName("com.android.alarmclock", "com.android.alarmclock.AnalogAppWidgetProvider"));
                  continue;
               }

               if(itemType == 1002) {
                  AppWidgetUtils.bindAppWidget(appWidgetManager, appWidgetId, new ComponentName("com.android.camera", "com.android.camera.PhotoAppWidgetProvider"));
                  continue;
               }

               if(itemType == 1001) {
                  AppWidgetUtils.bindAppWidget(appWidgetManager, appWidgetId, this.findSearchWidgetProvider());
               }
            } catch (RuntimeException e) {
               // A RuntimeException on one row is logged and the next row is processed. The
               // transaction still commits at the end.
               LogUtils.logErrorWithThrowable("Launcher.LauncherProvider", "Problem allocating appWidgetId", e);
            }
         }

         db.setTransactionSuccessful();
      } catch (SQLException e) {
         LogUtils.logWarnWithThrowable("Launcher.LauncherProvider", "Problem while allocating appWidgetIds for existing widgets", e);
      } finally {
         // The cursor is closed after the transaction ends, including when the query itself threw.
         db.endTransaction();
         if(cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Runs for a new database, and also from onUpgrade after all tables have been dropped. It
    * creates the schema, clears the widget host, and then tries the one-time import.
    */
   @Override
   public void onCreate(SQLiteDatabase db) {
      LogUtils.logDebug("Launcher.LauncherProvider", "creating new launcher database");
      db.execSQL("CREATE TABLE applock (_id INTEGER PRIMARY KEY AUTOINCREMENT,pkgName TEXT,className TEXT);");
      // favorites is created with every column the upgrade steps add, so a fresh database needs
      // none of those steps.
      db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,customTitle TEXT,intent TEXT,container INTEGER,screen INTEGER,cellX INTEGER,cellY INTEGER,spanX INTEGER,spanY INTEGER,itemType INTEGER,appWidgetId INTEGER NOT NULL DEFAULT -1,isShortcut INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,displayMode INTEGER,installTime INTEGER,customIconPath TEXT NOT NULL DEFAULT \'\',taskbarOrder INTEGER NOT NULL DEFAULT -1);");
      db.execSQL("CREATE TABLE userclicks (_id INTEGER PRIMARY KEY,intent TEXT not null,package TEXT,clickTime INTEGER not null);");
      this.createMessagesTable(db);
      this.createCustomIconTable(db);
      // deleteHost releases every widget id held by this host, which matches a database that
      // starts with no widget rows. Observers are then told that favorites changed.
      if(this.appWidgetHost != null) {
         this.appWidgetHost.deleteHost();
         this.notifyFavoritesChanged();
      }

      // The import runs last so that it inserts into the favorites table just created. Its boolean
      // result is not used here.
      this.convertFromOlderFormat(db);
   }

   /**
    * Runs, in order, each step whose target is above the running version. For example, starting
    * from oldVersion 16, the steps for 17, 18, 19 and 20 run in turn.
    */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // version tracks the chain's progress and is passed into the steps for 18, 19 and 20.
      int version = oldVersion;
      LogUtils.logDebug("Launcher.LauncherProvider", "onUpgrade triggered");
      // Clears userclicks and adds its intent and package columns, all in one transaction. version
      // becomes 2 only if that transaction committed.
      if(version < 2) {
         db.beginTransaction();
         boolean upgraded = false;

         try {
            db.execSQL("DELETE FROM userclicks;");
            db.execSQL("ALTER TABLE userclicks ADD COLUMN intent TEXT NOT NULL DEFAULT \'\';");
            db.execSQL("ALTER TABLE userclicks ADD COLUMN package TEXT NOT NULL DEFAULT \'\';");
            db.setTransactionSuccessful();
            upgraded = true;
         } catch (SQLException e) {
            LogUtils.logErrorWithThrowable("LAUNCHER", e.getMessage(), e);
         } finally {
            db.endTransaction();
         }

         if(upgraded) {
            version = 2;
         }
      }

      // each step only advances the version when it succeeded
      if(version < 3 && this.updateToolbarIntents(db)) {
         version = 3;
      }

      if(version < 4 && this.addTaskbarOrderColumn(db)) {
         version = 4;
      }

      if(version < 5 && this.replaceDialIntents(db)) {
         version = 5;
      }

      if(version < 6 && this.convertCellCoordinates(db)) {
         version = 6;
      }

      if(version < 7 && this.addCustomTitleColumn(db)) {
         version = 7;
      }

      if(version < 8 && this.replaceBrowserShortcut(db)) {
         version = 8;
      }

      if(version < 9 && this.replaceManagerShortcut(db)) {
         version = 9;
      }

      if(version < 10 && this.replaceBrowserIntents(db)) {
         version = 10;
      }

      if(version < 11 && this.removeLegacyShortcuts(db)) {
         version = 11;
      }

      if(version < 12 && this.upgradeToCreateMessages(db)) {
         version = 12;
      }

      if(version < 13 && this.updateGoogleSearchShortcut(db)) {
         version = 13;
      }

      if(version < 14 && this.addCustomIconPathColumn(db)) {
         version = 14;
      }

      if(version < 15 && this.noOpUpgrade(db)) {
         version = 15;
      }

      if(version < 16 && this.removeAppPresenterShortcut(db)) {
         version = 16;
      }

      if(version < 17 && this.tagIntentsWithTimestamp(db)) {
         version = 17;
      }

      if(version < 18 && this.rewriteIntentsWithContext(db, version)) {
         version = 18;
      }

      if(version < 19 && this.moveOffScreenItems(db, version)) {
         version = 19;
      }

      if(version < 20 && this.resolveIntentUris(db, version)) {
         version = 20;
      }

      // Every step's guard is below its target, so version ends at 20 whenever the last step
      // succeeds. Only a false result from resolveIntentUris reaches this branch, which drops all
      // five tables and rebuilds them through onCreate, discarding the existing rows.
      if(version != 20) {
         LogUtils.logWarn("Launcher.LauncherProvider", "Destroying all old data.");
         db.execSQL("DROP TABLE IF EXISTS favorites");
         db.execSQL("DROP TABLE IF EXISTS applock");
         db.execSQL("DROP TABLE IF EXISTS userclicks");
         db.execSQL("DROP TABLE IF EXISTS messages");
         db.execSQL("DROP TABLE IF EXISTS customicon");
         this.onCreate(db);
      }
   }
}
