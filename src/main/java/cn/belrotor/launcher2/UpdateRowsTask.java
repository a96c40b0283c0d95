/*
 * Applies the given values to CustomIconColumns.contentUri rows selected by "_id=?" when run, so
 * selectionArgs must hold exactly the row id; exceptions are printed and swallowed, so the caller
 * gets no update count.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;

class UpdateRowsTask implements Runnable {
    final FolderHost host;
    final ContentResolver resolver;
    final ContentValues values;
    final String selectionArgs[];
    UpdateRowsTask(FolderHost host, ContentResolver resolver, ContentValues values, String[] selectionArgs) {
        this.host = host;
        this.resolver = resolver;
        this.values = values;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public void run() {
        try {
            resolver.update(CustomIconColumns.contentUri, values, "_id=?", selectionArgs);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
